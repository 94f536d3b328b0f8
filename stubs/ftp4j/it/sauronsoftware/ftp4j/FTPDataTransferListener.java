/*
 * Stand-in for ftp4j's FTPDataTransferListener, as util/SendImage implements it.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
