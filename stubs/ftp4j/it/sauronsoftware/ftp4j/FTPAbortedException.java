/*
 * Stand-in for ftp4j's FTPAbortedException (ftp4j is not served by any registry these machines reach).
 * A transfer was aborted before it completed.
 */
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {

    public FTPAbortedException(String message, Throwable cause) {
        super(message, cause);
    }
}
