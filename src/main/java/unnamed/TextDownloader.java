package unnamed;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a URL as text and reports the result through DownloadCallback on the calling thread.
 */
public class TextDownloader {
    private static final String TAG = "KitchenSink";

    public final Context context;
    public final String url;
    public final DownloadCallback callback;

    /**
     * Downloads a Text file.
     *
     * @param context  Context used to obtain the HTTP client.
     * @param url      The url of the Text file to be downloaded
     * @param callback Callback to handle the result of the request to  download.
     */
    public TextDownloader(Context context, String url, DownloadCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    public interface DownloadCallback {
        void onSuccess(String text);

        void onFailure(String errorMessage);
    }

    /**
     * Downloads the Text file.
     */
    public void download() {
        // NOTE: All callbacks are invoked synchronously.

        Response response = null;

        try {
            Call task = newDownloadCall(context, url);
            // Blocks the calling thread until the response arrives.
            response = FirebasePerfOkHttpClient.execute(task);
            handleResponse(response);
        } catch (IOException e) {
            // Network failures and failures while reading the body in handleResponse both end
            // here.
            String message = "Error when trying to download text file from url: " + url;
            DebugLogger.error(TAG, message, e);
            callback.onFailure(message);
        } finally {
            // Make sure that response is always closed (even in case of an exception)

            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    // A failed close is only logged and never reaches the callback.
                    DebugLogger.error(TAG, "Error when trying to close response after downloading from url: " + url, e);
                }
            }
        }
    }

    /**
     * Creates a call that downloads the given url.
     *
     * @param context Context used to obtain the HTTP client.
     * @param url     The url to download.
     * @return a OkHttp call to an URL.
     */
    public static Call newDownloadCall(Context context, String url) {
        // Request.Builder.url throws IllegalArgumentException for a malformed url. That is not an
        // IOException, so it propagates out of download with no callback.
        return HttpUtils.getClient(context)
                .newCall(new Request.Builder().url(url).build());
    }

    public final void handleResponse(Response response) throws IOException {
        // Only a 2xx status counts as success; any other code reports failure without reading the
        // body.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body == null) {

                callback.onFailure("No response body received");
                return;
            } else {
                // string() reads the whole body into memory.
                String messagesText = body.string();
                callback.onSuccess(messagesText);
            }
        } else {
            callback.onFailure("Download was not successful.");
        }
    }
}
