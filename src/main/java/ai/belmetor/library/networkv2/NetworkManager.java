/*
 * Sends a Request over HttpURLConnection. doRequest queues the work on the IO pool, while
 * doRequestOnSameThread runs it on the caller and ends in exactly one callback. execute sets up
 * the connection from the request's method, headers and either a JSON body or a multipart upload.
 * It then reads the status, the first value of each header and the body text into a
 * RequestResponse. No state is kept between calls.
 */
package ai.belmetor.library.networkv2;

import ai.belmetor.library.networkv2.request.FileToUpload;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends SDK requests to the backend and reports each response code below 300 as success.
 */
public class NetworkManager implements INetworkManager {

    public static NetworkManager newInstance() {
        return new NetworkManager();
    }

    @Override
    public void doRequest(String feature, int type, Request request, Request.Callbacks<RequestResponse, Throwable> callbacks) {
        // Returns at once; the callbacks run later on a pool thread.
        PoolProvider.postIOTask(() -> doRequestOnSameThread(type, request, callbacks));
    }

    @Override
    public void doRequestOnSameThread(int type, Request request, Request.Callbacks<RequestResponse, Throwable> callbacks) {
        RequestResponse response;
        try {
            // Any exception from connecting, writing or reading goes to onFailed, and the method
            // returns without building a result.
            response = execute(request);
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Request " + request + " failed: " + e.getMessage(), e);
            callbacks.onFailed(e);
            return;
        }
        // Codes from 300 up fail, except 304, which succeeds like a 2xx code; for example 302
        // fails and 304 succeeds.
        if (response.getResponseCode() >= 300 && response.getResponseCode() != 304) {
            callbacks.onFailed(new RequestException(response.getResponseCode(), String.valueOf(response.getResponseBody())));
        } else {
            callbacks.onSucceeded(response);
        }
    }

    /**
     * A file upload goes as multipart/form-data: the request parameters as form fields, then the file.
     */
    private void writeMultipart(HttpURLConnection connection, Request request) throws Exception {
        FileToUpload file = request.getFileToUpload();
        // The time-based boundary marks the start of each part and, with a trailing "--", the end
        // of the body.
        String boundary = "*****" + System.currentTimeMillis() + "*****";
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            for (RequestParameter parameter : request.getParameters()) {
                // Each parameter becomes one form part: a delimiter line, a Content-Disposition
                // line naming the field, a blank line, then the value and a CRLF.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameter.getKey() + "\"\r\n\r\n"
                        + parameter.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getFilePartName() + "\"; filename=\""
                    + file.getFileName() + "\"\r\nContent-Type: " + file.getFileType() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // The file's bytes are streamed from disk right after its part headers, and the
            // closing delimiter follows them.
            Files.copy(new File(file.getFilePath()).toPath(), out);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private RequestResponse execute(Request request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getRequestMethod());
            // These defaults are set first, so a request header with the same name replaces them,
            // because setRequestProperty overwrites.
            connection.setRequestProperty("Accept", "application/json");
            String appToken = request.getAppToken();
            if (appToken != null) {
                connection.setRequestProperty("IBG-APP-TOKEN", appToken);
            }
            for (RequestParameter header : request.getHeaders()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            // When a file is uploaded, the plain body is ignored and the content type becomes
            // multipart.
            String body = request.getFileToUpload() == null ? request.getRequestBody() : null;
            if (request.getFileToUpload() != null) {
                writeMultipart(connection, request);
            } else if (body != null) {
                connection.setDoOutput(true);
                // This is set after the request headers, so it replaces any Content-Type they
                // carried.
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            RequestResponse response = new RequestResponse();
            // getResponseCode sends the request if needed and blocks until the status line
            // arrives.
            response.setResponseCode(connection.getResponseCode());
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // The status line comes under a null key and is skipped; for a header with several
                // values, only the first is kept.
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            response.setHeaders(headers);
            // From 400 up, getInputStream throws, so the error body is read instead; if no error
            // stream exists, the body stays null.
            InputStream stream = response.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (stream != null) {
                try (InputStream in = stream) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The whole body is collected in memory and decoded once, so a UTF-8 character
                    // split across two 8192-byte reads still decodes correctly.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, read);
                    }
                    response.setResponseBody(bytes.toString("UTF-8"));
                }
            }
            return response;
        } finally {
            // The connection is released even when writing or reading throws.
            connection.disconnect();
        }
    }
}
