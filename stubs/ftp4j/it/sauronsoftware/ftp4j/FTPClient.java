/*
 * Stand-in for ftp4j's FTPClient (ftp4j is not served by any registry these machines reach), with
 * only what util/SendImage calls. The FTP work is handed on to Apache commons-net; failure replies
 * become FTPException, as SendImage expects.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

    /**
     * Returns nothing here, while ftp4j's connect returns the server's welcome lines as a String
     * array.
     */
    public void connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        try {
            client.connect(host, port);
        } catch (MalformedServerReplyException e) {
            throw new FTPIllegalReplyException(e.getMessage(), e);
        }
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
        client.enterLocalPassiveMode();
    }

    public void login(String username, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        check(client.login(username, password));
    }

    public void setCharset(String charset) {
        client.setControlEncoding(charset);
    }

    public void changeDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        check(client.changeWorkingDirectory(path));
    }

    public void createDirectory(String directoryName) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        check(client.makeDirectory(directoryName));
    }

    public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException, IOException,
            FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        check(client.setFileType(FTP.BINARY_FILE_TYPE));
        try (InputStream in = new FileInputStream(file)) {
            OutputStream out = client.storeFileStream(file.getName());
            check(out != null);
            // The listener is called here without a null check, so a null listener throws
            // NullPointerException. ftp4j's own upload accepts a null listener and simply reports
            // nothing.
            listener.started();
            try (OutputStream data = out) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (Thread.currentThread().isInterrupted()) {
                        listener.aborted();
                        throw new FTPAbortedException("upload of " + file.getName() + " aborted", null);
                    }
                    data.write(buffer, 0, n);
                    listener.transferred(n);
                }
            } catch (IOException e) {
                listener.failed();
                throw new FTPDataTransferException(e.getMessage(), e);
            }
            if (!client.completePendingCommand()) {
                listener.failed();
                throw new FTPException(client.getReplyCode(), client.getReplyString());
            }
            listener.completed();
        }
    }

    public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (sendQuitCommand) {
            client.logout();
        }
        client.disconnect();
    }

    private void check(boolean positive) throws FTPException {
        if (!positive) {
            throw new FTPException(client.getReplyCode(), client.getReplyString());
        }
    }
}
