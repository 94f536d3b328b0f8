/*
 * Stand-in for ftp4j's FTPIllegalReplyException (ftp4j is not served by any registry these machines reach).
 * The server's reply could not be read as an FTP reply.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

    public FTPIllegalReplyException(String message, Throwable cause) {
        super(message, cause);
    }
}
