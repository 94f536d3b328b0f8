/*
 * Stand-in for ftp4j's FTPDataTransferException (ftp4j is not served by any registry these machines reach).
 * The data connection of a transfer failed.
 */
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

    public FTPDataTransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
