/*
 * Turns a submitted form into a JSON report, posts it to the bugs endpoint and, when there is one,
 * uploads an attachment for the created report. On the caller's thread, submit only notifies the
 * app's report listener, reads the app token and takes the session's current ReportRecord. The
 * network work runs on an IO task. That task builds the payload with buildReport and sends it
 * through send and post. It stores the returned token for a frustrating-experience record, then
 * posts the attachment bytes. Failures in the task are logged, not thrown, so the caller never
 * learns the outcome.
 */
package ai.belmetor.bug.view.reporting;

import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import ai.belmetor.library.model.Report;
import ai.belmetor.library.networkv2.request.Constants;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BugReportingSession;
import unnamed.ExternalIdStore;
import unnamed.ReportRecord;

/**
 * Sends a report from the form to the SDK backend's bugs endpoint, after the app's submit handler
 * has seen it.
 */
public final class ReportSubmitter {
    private ReportSubmitter() {
    }

    /**
     * Copies every cached user attribute into a nested object and adds the form fields, the app
     * package, the manufacturer and model joined by a space, and the OS release after "Android ".
     */
    public static JSONObject buildReport(Context context, String type, String message, String email) throws JSONException {
        JSONObject attributes = new JSONObject();
        for (Map.Entry<String, String> entry : UserAttributeCacheManager.retrieveAll().entrySet()) {
            attributes.put(entry.getKey(), entry.getValue());
        }
        return new JSONObject()
                .put("type", type)
                .put("title", message)
                .put("email", email)
                .put("app_package", context.getPackageName())
                .put("device", Build.MANUFACTURER + " " + Build.MODEL)
                .put("os", "Android " + Build.VERSION.RELEASE)
                .put("user_attributes", attributes);
    }

    // The attachment, if any, follows the report under the token the backend gave it.
    public static void submit(Context context, String type, String message, String email, Uri picked) {
        Report.OnReportCreatedListener listener = SettingsManager.getInstance().getOnReportCreatedListener();
        if (listener != null) {
            listener.onReportCreated(new Report());
        }
        // Read before the IO task starts, so the task uses the token as it was at submit time.
        String token = SettingsManager.getInstance().getAppToken();
        // A report started by the SDK itself (e.g. after a frustrating experience) carries its
        // categories and, unless an image was picked, its first screenshot.
        ReportRecord record = BugReportingSession.getInstance().takeCurrentReport();
        // A picked image wins. The record's screenshot is used only when nothing was picked and
        // the record has a screenshot path; it becomes a file Uri that the content resolver can
        // open.
        Uri attachment = picked == null && record != null && record.screenshotPath != null
                ? Uri.fromFile(new File(record.screenshotPath)) : picked;
        PoolProvider.postIOTask(() -> {
            try {
                JSONObject report = buildReport(context, type, message, email);
                if (record != null) {
                    report.put("categories", new JSONArray(record.categories))
                            .put("frustrating_experience_id", record.internalId)
                            .put("frustrating_experience_external_id", record.externalId);
                }
                // The report goes under the key "bug" whatever its type, so the body is {"bug":
                // {...}}.
                JSONObject sent = send(baseUrl() + "/api/sdk/v4/bugs", "bug", token, report);
                // Only a record with a nonzero internal id gets the backend's token stored;
                // optString gives "" when the reply has no token.
                if (sent != null && record != null && record.internalId != 0) {
                    ExternalIdStore.getInstance().setToken(record.internalId, sent.optString("token"));
                }
                // The upload happens only after a successful send, because its URL needs the token
                // of the created report.
                if (sent != null && attachment != null) {
                    ContentResolver resolver = context.getContentResolver();
                    byte[] bytes;
                    try (InputStream in = resolver.openInputStream(attachment)) {
                        bytes = readAll(in);
                    }
                    // For a token "abc" the URL ends in /api/sdk/v4/bugs/abc/attachments. The
                    // content type falls back to application/octet-stream when the resolver can't
                    // tell.
                    post(baseUrl() + "/api/sdk/v4/bugs/" + sent.optString("token") + "/attachments", token,
                            resolver.getType(attachment) != null ? resolver.getType(attachment) : "application/octet-stream", bytes);
                }
            } catch (Exception e) {
                // Any exception, including JSON, IO or an unreadable attachment, ends the task
                // here; nothing is retried.
                BelmetorSDKLogger.e("BELMETOR-BR", "Sending the report failed: " + e.getMessage());
            }
        });
    }

    public static String baseUrl() {
        return Constants.HOST;
    }

    /**
     * Reads to the end of the stream in 8192-byte chunks; read returns -1 only at the end.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    // Posts {key: body} as JSON; answers the backend's reply, or null when it refused.
    public static JSONObject send(String url, String key, String token, JSONObject body) throws Exception {
        return post(url, token, "application/json", new JSONObject().put(key, body).toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends one POST with the app token header. It answers null for a refusal and a JSON object
     * otherwise, so callers can tell the two apart with a null check.
     */
    public static JSONObject post(String url, String token, String contentType, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("IBG-APP-TOKEN", token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // A status of 300 or more counts as a refusal: it is logged and gives null.
            if (code >= 300) {
                BelmetorSDKLogger.e("BELMETOR-BR", "The backend refused " + url + ": HTTP " + code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                String reply = new String(readAll(in), StandardCharsets.UTF_8).trim();
                // A reply that isn't a JSON object, such as an empty body, gives {}, so later
                // optString calls see no token.
                return reply.startsWith("{") ? new JSONObject(reply) : new JSONObject();
            }
        } finally {
            // Disconnecting in finally releases the connection on every path, including thrown
            // errors.
            connection.disconnect();
        }
    }
}
