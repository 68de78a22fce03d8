/*
 * Records telemetry events into a TelemetryDatabase on one background thread and schedules
 * TelemetryWorker through WorkManager after each write. The process-wide instance comes from init;
 * its constructor records the install, listens for auth changes and sets up a periodic and a
 * one-off worker. A main-thread handler repeats flushEvents every 60 seconds while the app is
 * visible or an episode is playing. The authPending flag stops auth-state callbacks from syncing
 * identity until a sign-in task finishes, and onAuthResult then syncs with the caller id.
 */
package unnamed;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;
import com.dranerex.podcastguru.telemetry.TelemetryWorker;

import java.security.SecureRandom;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Collects and queues client-side telemetry events.
 */
public final class PodcastTelemetry {

    /**
     * Stays null until init runs, so getInstance returns null before that.
     */
    public static PodcastTelemetry instance;
    public final Context appContext;

    /** Share link paired with its share token. */
    public static final class ShareLink {
        public final String url;
        public final String token;

        public ShareLink(String url, String token) {
            this.url = url;
            this.token = token;
        }
    }

    /**
     * Shared static source for the share tokens built in createShareLink.
     */
    public static final SecureRandom random = new SecureRandom();
    public final TelemetryDatabase api;

    /**
     * A single thread runs queued operations one at a time in submission order, and awaitIdle
     * depends on this.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Either this or listening being true keeps the periodicFlush chain running.
     */
    public boolean foreground;
    public boolean authPending;

    public boolean listening;
    public String episodeId;
    /**
     * Ensures at most one listen event per episode id until the id changes.
     */
    public boolean listenReported;

    /** Initializes the singleton telemetry event queue. */
    public static synchronized void init(Context context) {
        // Synchronized so that concurrent first calls build one instance. Later calls ignore their
        // context.
        if (instance == null) instance = new PodcastTelemetry(context);
    }

    public static PodcastTelemetry getInstance() { return instance; }

    /**
     * Whole Unix seconds. Callers capture this before queuing, so an event keeps the time of the
     * call rather than the time it is written.
     */
    public static long nowSeconds() { return System.currentTimeMillis() / 1000; }

    public PodcastTelemetry(Context context) {
        // Keeping the application context stops the long-lived singleton from holding the
        // passed-in context.
        appContext = context.getApplicationContext();
        api = new TelemetryDatabase(appContext, "2.3.4-beta2 (1044)");
        String userId = currentUserId();
        long now = nowSeconds();
        enqueue(() -> api.ensureInstalled(now, userId));
        // Ignored while a sign-in is pending, because onAuthResult performs that sync itself.
        FirebaseAuth.getInstance().addAuthStateListener(auth -> {
            if (!authPending) syncUser(null);
        });
        // KEEP leaves an already scheduled periodic job unchanged. 15 minutes is the shortest
        // interval WorkManager allows for periodic work.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("telemetry-periodic", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(TelemetryWorker.class, 15, TimeUnit.MINUTES).build());
        scheduleFlush();
    }

    public final void enqueue(Runnable op) {
        // A RuntimeException is logged and swallowed so the executor keeps running later
        // operations. scheduleFlush is skipped when the operation fails.
        executor.execute(() -> {
            try {
                op.run();
                scheduleFlush();
            } catch (RuntimeException e) { logFailure("queue operation", e); }
        });
    }

    public final void syncUser(String callerId) {
        String userId = currentUserId();
        long now = nowSeconds();
        // The caller id is stored only for a signed-in, non-anonymous user. Otherwise both values
        // are null.
        enqueue(() -> api.setIdentity(userId, userId == null ? null : callerId, now));
    }

    public static String currentUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Anonymous users count as signed out.
        return user == null || user.isAnonymous() ? null : user.getUid();
    }

    /**
     * Writes the event on the calling thread. createShareLinkAsync and createShareLinkBlocking
     * call this on the executor.
     */
    public final ShareLink createShareLink(String url, String showId, String episodeIdArg,
                                      String origin, long now) {
        try {
            StringBuilder randomValue = new StringBuilder();
            // 10 picks from a 32-symbol alphabet give 5 bits each, 50 bits per token. nextInt(32)
            // covers indices 0 to 31.
            for (int i = 0; i < 10; i++) {
                randomValue.append("23456789abcdefghijkmnpqrstuvwxyz"
                        .charAt(random.nextInt(32)));
            }
            String shareToken = randomValue.toString();
            // The token is appended as query parameter s, so a URL ending in ?x=1 becomes
            // ?x=1&s=<token>.
            String shareUrl = Uri.parse(url).buildUpon()
                    .appendQueryParameter("s", shareToken).build().toString();
            api.recordEvent(
                    TelemetryEvents.createShareEvent(shareToken, showId, episodeIdArg, origin),
                    now);
            scheduleFlush();
            return new ShareLink(shareUrl, shareToken);
        } catch (RuntimeException e) {
            logFailure("share persistence", e);
            // On failure the caller still gets a usable link: the unchanged URL with a null token.
            return new ShareLink(url, null);
        }
    }

    public void flushEvents() {
        long now = nowSeconds();
        enqueue(() -> api.recordSessionStart(now));
    }

    public final void scheduleFlush() {
        // KEEP leaves a pending flush in place, so repeated calls do not push it back. A call at
        // 0s and another at 3s both flush at about 5s.
        WorkManager.getInstance(appContext).enqueueUniqueWork("telemetry-flush", ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(TelemetryWorker.class)
                        .setInitialDelay(5, TimeUnit.SECONDS).build());
    }

    public static void logFailure(String operation, Exception e) {
        // Logs only the exception's class name, not its message.
        DebugLogger.warn("PgTelemetry", operation + " failed: " + e.getClass().getSimpleName());
    }

    /** Marks authentication as pending and applies the caller id once the task completes. */
    public Task onSignInTask(Task authTask, String callerId) {
        markAuthPending();
        // A failed task passes a null caller id, but onAuthResult still runs and clears
        // authPending.
        authTask.addOnCompleteListener(task -> onAuthResult(task.isSuccessful() ? callerId : null));
        return authTask;
    }

    /** Stops auth state changes from syncing the user until {@link #onAuthResult} runs. */
    public void markAuthPending() {
        authPending = true;
    }

    /** Clears the pending flag and syncs the user identity with the given caller id. */
    public void onAuthResult(String callerId) {
        authPending = false;
        syncUser(callerId);
    }

    public void setForeground(boolean appVisible) {
        foreground = appVisible;
        updatePeriodicFlush();
    }

    public void setEpisode(String newEpisodeId, boolean newListening) {
        // Example: ("a", true) records a listen. ("a", true) again does not. ("b", false) resets
        // the flag, and ("b", true) then records.
        if (!Objects.equals(episodeId, newEpisodeId)) {
            episodeId = newEpisodeId;
            listenReported = false;
        }
        if (newListening && episodeId != null && !listenReported) {
            listenReported = true;
            recordListen("episode_listen");
        }
        listening = newListening;
        updatePeriodicFlush();
    }

    /**
     * Reschedules itself every 60 seconds and ends the chain when both flags are false at run
     * time.
     */
    public final Runnable periodicFlush = new Runnable() {
        @Override public void run() {
            if (!listening && !foreground) return;
            flushEvents();
            mainHandler.postDelayed(this, 60_000);
        }
    };

    public final void updatePeriodicFlush() {
        // Removing first leaves at most one pending chain. run then flushes at once on the calling
        // thread when a flag is set.
        mainHandler.removeCallbacks(periodicFlush);
        if (listening || foreground) periodicFlush.run();
    }

    /** Records a search event. */
    public void recordSearch(String queryId) {
        enqueueEvent(() -> TelemetryEvents.createSearchEvent(queryId));
    }

    /** Records an event built from the given text. */
    public void recordTextEvent(String text) {
        enqueueEvent(() -> TelemetryEvents.createEventTypeEvent(text));
    }

    /** Records a search result click. */
    public void recordSearchClick(String queryId, String showId, String episodeIdArg,
                                  int position) {
        enqueueEvent(() -> TelemetryEvents.createSearchClickEvent(queryId, showId,
                episodeIdArg, position));
    }

    /** Records an event of the given type. */
    public void recordListen(String listenId) {
        enqueueEvent(() -> TelemetryEvents.createEventTypeEvent(listenId));
    }

    /**
     * The builder runs on the executor, so the JSON is built off the caller's thread. Each event
     * is preceded by recordSessionStart with the same timestamp.
     */
    public final void enqueueEvent(Supplier<JsonObject> builder) {
        long now = nowSeconds();
        enqueue(() -> {
            JsonObject data = builder.get();
            api.recordSessionStart(now);
            api.recordEvent(data, now);
        });
    }

    /** Creates a share link on the executor and delivers it on the main thread. */
    public void createShareLinkAsync(String shareUrl, String showId, String episodeIdArg,
                                     String origin, Consumer<ShareLink> callback) {
        long now = nowSeconds();
        executor.execute(() -> {
            ShareLink shareLink = createShareLink(shareUrl, showId, episodeIdArg,
                    origin, now);
            // Posting delivers the callback on the main thread even though the link is built on
            // the executor.
            mainHandler.post(() -> callback.accept(shareLink));
        });
    }

    /** Creates a share link on the executor and waits for the result. */
    public ShareLink createShareLinkBlocking(String shareUrl, String showId,
                                             String episodeIdArg, String origin) {
        long now = nowSeconds();
        try {
            // Blocks the caller until the executor reaches this task. Any exception, including
            // interruption, falls back to the unchanged URL.
            return executor.submit(() -> createShareLink(shareUrl, showId, episodeIdArg,
                    origin, now)).get();
        } catch (Exception e) {
            logFailure("share persistence", e);
            return new ShareLink(shareUrl, null);
        }
    }

    /** Persists share targets on the executor, then runs the callback there. */
    public void persistShareTargets(List<String> packages, String shareToken,
                                    Runnable callback) {
        long now = nowSeconds();
        // The callback sits in finally so it runs on the executor thread even when recording
        // fails.
        executor.execute(() -> {
            try {
                for (String pkg : packages) {
                    api.recordEvent(TelemetryEvents.createShareTargetEvent(pkg, shareToken),
                            now);
                }
                scheduleFlush();
            } catch (RuntimeException e) {
                logFailure("share target persistence", e);
            } finally {
                callback.run();
            }
        });
    }

    /** Waits for previously queued work and returns the database. */
    public TelemetryDatabase awaitIdle() throws InterruptedException, ExecutionException, TimeoutException {
        // The executor is single-threaded and first-in first-out, so this empty task finishing
        // means all earlier tasks are done. After 30 seconds it throws TimeoutException instead.
        executor.submit(() -> {
        }).get(30, TimeUnit.SECONDS);
        return api;
    }
}
