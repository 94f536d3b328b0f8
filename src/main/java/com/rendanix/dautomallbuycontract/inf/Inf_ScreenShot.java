/*
 * Callback receiving a screenshot result code and the path it produced.
 */
package com.rendanix.dautomallbuycontract.inf;

public interface Inf_ScreenShot {
    public void OnScreenShotResult(int Result, String sPath);
}
