/*
 * Downloads an HTTP response body into the File given by the Request, overriding only how the
 * response is handled. handleResponse records the status and headers, streams the body to disk
 * through copyStream, returns the File as the body, and closes the connection unless TCP reuse is
 * enabled.
 */
package ai.belmetor.library.networkv2.connection;

import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class FileDownloadConnectionManager extends NormalConnectionManager {
    @Override
    public RequestResponse handleResponse(HttpURLConnection connection,
                                          Request request) throws IOException {
        RequestResponse response = new RequestResponse();

        response.setResponseCode(connection.getResponseCode());
        response.setHeaders(getHeaderFields(connection));

        // A null file means there is nowhere to write, so the body stream is never read.
        File downloadedFile = request.getDownloadedFile();
        if (downloadedFile != null) {
            // copy the response to a file
            copyStream(connection, downloadedFile);
        } else {
            response.setResponseBody(null);
        }

        // the downloaded file itself becomes the response body
        response.setResponseBody(downloadedFile);

        // Leaving the connection open lets HttpURLConnection keep the socket for a later request,
        // while disconnect drops it.
        if (!ConnectionReuseSettings.isTcpConnectionReuseEnabled()) {
            connection.disconnect();
        }

        return response;
    }

    /**
     * Copies one byte per read call, and FileOutputStream truncates any existing file. If
     * getInputStream throws, for example on an error status, no file is created and the exception
     * propagates after cleanup.
     */
    private void copyStream(HttpURLConnection connection, File downloadedFile) throws IOException {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            fileOutputStream = new FileOutputStream(downloadedFile);
            int t = inputStream.read();
            while (t != -1) {
                fileOutputStream.write(t);
                t = inputStream.read();
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                } catch (IOException e) {
                    BelmetorSDKLogger.e("BELMETOR-Core", "Error while flushing output stream", e);
                }
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    BelmetorSDKLogger.e("BELMETOR-Core", "Error while closing output stream", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    BelmetorSDKLogger.e("BELMETOR-Core", "Error while closing input stream", e);
                }
            }
        }
    }
}
