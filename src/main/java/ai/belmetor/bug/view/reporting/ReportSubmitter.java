package ai.belmetor.bug.view.reporting;

import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import ai.belmetor.library.model.Report;
import ai.belmetor.library.networkv2.utils.IBGDomainProvider;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.Context;
import android.os.Build;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a report from the form to the SDK backend's bugs endpoint, after the app's submit handler
 * has seen it.
 */
public final class ReportSubmitter {
    private ReportSubmitter() {
    }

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

    public static void submit(Context context, String type, String message, String email) {
        Report.OnReportCreatedListener listener = SettingsManager.getInstance().getOnReportCreatedListener();
        if (listener != null) {
            listener.onReportCreated(new Report());
        }
        String token = SettingsManager.getInstance().getAppToken();
        PoolProvider.postIOTask(() -> {
            try {
                send(baseUrl() + "/api/sdk/v4/bugs", "bug", token, buildReport(context, type, message, email));
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-BR", "Sending the report failed: " + e.getMessage());
            }
        });
    }

    public static String baseUrl() {
        return "https://" + IBGDomainProvider.getInstabugDomain();
    }

    // Posts {key: body} as JSON and answers the HTTP status.
    public static int send(String url, String key, String token, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("IBG-APP-TOKEN", token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject().put(key, body).toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                BelmetorSDKLogger.e("BELMETOR-BR", "The " + key + " was refused: HTTP " + code);
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }
}
