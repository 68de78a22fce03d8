/*
 * Builds upload requests that send a log file to the logs host's /sdklogs/upload path,
 * authenticated with a Basic Authorization header and the app token.
 */
package ai.belmetor.library.networkv2.service.synclogs;

import ai.belmetor.library.networkv2.request.Constants;
import ai.belmetor.library.networkv2.request.FileToUpload;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;

import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;

class SyncLogsRequestBuilder {

    public SyncLogsRequestBuilder() {
    }

    /**
     * The app token serves both as the token provider and as the app_token parameter. The file
     * goes under the field name log_file with its own name and absolute path.
     */
    public Request buildUploadRequest(File file, String netWorkPrint, String appId, String appToken) {
        return new Request.Builder()
                .url(Constants.LOGS_HOST + "/sdklogs/upload")
                .type(2)
                .method("POST")
                .tokenProvider(() -> appToken)
                .fileToUpload(new FileToUpload("log_file", file.getName(), file.getAbsolutePath(), "file"))
                .addParameter(new RequestParameter<>("app_token", appToken))
                .addHeader(new RequestParameter<>("Authorization", encodeBasicAuth(netWorkPrint, appId)))
                .build();
    }


    /**
     * A null argument becomes the literal text null rather than an empty value, so the header is
     * always built.
     */
    public String encodeBasicAuth(String username, String password) {
        if (username == null) {
            username = "null";
        }
        if (password == null) {
            password = "null";
        }
        // Joins the second argument, a colon and the first, then Base64-encodes the UTF-8 bytes.
        // Flag 2 is Android's NO_WRAP, so no line break ends up in the header. For example, ("p",
        // "a") gives "Basic " plus the Base64 of "a:p".
        return "Basic " + Base64.encodeToString((password + ":" + username).getBytes(StandardCharsets.UTF_8), 2);
    }
}
