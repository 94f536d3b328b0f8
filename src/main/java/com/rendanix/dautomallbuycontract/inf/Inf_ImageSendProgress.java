/*
 * Callback reporting image send progress as a current count against a maximum.
 */
package com.rendanix.dautomallbuycontract.inf;

public interface Inf_ImageSendProgress {
    public void SendImageSize(long progress, long max);
}
