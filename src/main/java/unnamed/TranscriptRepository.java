/*
 * Fetches transcript text over HTTP on one background thread and turns it into a Transcript with a
 * parser chosen from the media type, or the Podchaser parser. Each request ends in one callback:
 * onLoaded with the transcript or onError with a LoadError, posted to the main thread. The BAD_URL
 * and UNSUPPORTED_TYPE checks instead call onError directly on the calling thread before anything
 * is queued.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dranerex.kitchensink.transcripts.parser.parse.ParseJsonTranscript;
import com.dranerex.kitchensink.transcripts.parser.parse.ParsePodchaserJsonTranscript;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads transcripts and parses them by type: JSON, WebVTT and SubRip from feeds, and Podchaser's
 * JSON. Results and errors are delivered on the main thread.
 */
public class TranscriptRepository {

    public static TranscriptRepository instance;

    /**
     * The application context, so the shared instance holds no activity.
     */
    public final Context appContext;
    /**
     * One worker thread, so downloads run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ErrorLogger logger = new ErrorLogger() {
        @Override
        public void logMessage(String message) {
            DebugLogger.w("PodcastGuru", message);
        }

        @Override
        public void logError(String message, Throwable exception) {
            DebugLogger.e("PodcastGuru", message, exception);
        }
    };

    /**
     * Synchronized so concurrent first calls create a single instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized TranscriptRepository getInstance(Context context) {
        if (instance == null) {
            instance = new TranscriptRepository(context);
        }
        return instance;
    }

    public TranscriptRepository(Context context) {
        appContext = context.getApplicationContext();
    }

    public void loadTranscript(String url, String mediaType, Consumer<Transcript> onLoaded, Consumer<LoadError> onError) {
        // Null becomes empty, which matches no branch and ends in UNSUPPORTED_TYPE; for example
        // application/JSON matches json, while text/vtt and application/x-subrip go to the
        // subtitle parser.
        String type = mediaType == null ? "" : mediaType.toLowerCase(Locale.ROOT);
        Function<String, Transcript> parser;
        if (type.contains("json")) {
            parser = new ParseJsonTranscript(logger)::parse;
        } else if (type.contains("vtt") || type.contains("srt") || type.contains("subrip")) {
            parser = new TranscriptParser()::parse;
        } else {
            onError.accept(LoadError.UNSUPPORTED_TYPE);
            return;
        }
        load(url, parser, onLoaded, onError);
    }

    public void loadPodchaserTranscript(String url, Consumer<Transcript> onLoaded, Consumer<LoadError> onError) {
        load(url, new ParsePodchaserJsonTranscript(logger)::parse, onLoaded, onError);
    }

    public final void load(String url, Function<String, Transcript> parser, Consumer<Transcript> onLoaded, Consumer<LoadError> onError) {
        // The prefix check also accepts https; null, empty or other schemes fail without a
        // request.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            onError.accept(LoadError.BAD_URL);
            return;
        }
        executor.execute(() -> {
            Transcript transcript = null;
            LoadError error;
            try (Response response = HttpUtils.getClient(appContext).newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or missing body is a load failure; only a null from the parser
                // counts as PARSE_ERROR.
                if (!response.isSuccessful() || body == null) {
                    error = LoadError.LOAD_FAILED;
                } else {
                    transcript = parser.apply(body.string());
                    error = transcript == null ? LoadError.PARSE_ERROR : null;
                }
            } catch (IOException | RuntimeException e) {
                DebugLogger.e("PodcastGuru", "Transcript load failed: " + url, e);
                error = LoadError.LOAD_FAILED;
            }
            // Copied into effectively final locals because the posted lambda cannot capture the
            // reassigned variables.
            Transcript result = transcript;
            LoadError failure = error;
            mainHandler.post(() -> {
                if (failure != null) {
                    onError.accept(failure);
                } else {
                    onLoaded.accept(result);
                }
            });
        });
    }
}
