/*
 * Decides when unfinished downloads may resume and runs that work. A connection change calls
 * startAutoDownloads. On Wi-Fi it first checks for a captive portal, and on a failed check it
 * retries every 30 minutes on the main-thread handler. resumeDownloads then runs one background
 * pass at a time and queues the callbacks of requests that arrive meanwhile. When no repeat pass
 * is wanted, it runs cleanup. The flags running, cleaning and checkingCaptivePortal together drive
 * the ACTIVE/IDLE LiveData. A persisted JobScheduler job is scheduled when downloads remain but
 * may not resume now.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranerex.podcastguru.jobservice.RetryDownloadJobService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AutoDownloadManager {

    public enum State {
        ACTIVE,
        IDLE;
    }

    public final Context context;

    /**
     * Set while a resume pass is in flight, so a second request becomes a repeat pass instead of
     * running at the same time.
     */
    public boolean running;

    public boolean cleaning;

    public boolean suspended = false;

    public boolean checkingCaptivePortal;

    /**
     * Set when resumeDownloads is called during a pass. The finishing pass then starts one more
     * pass instead of running cleanup.
     */
    public boolean rescheduleRequested;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Callbacks from requests that arrived during a pass. They are copied into the next pass and
     * removed once that pass runs them.
     */
    public final List<Runnable> pendingCallbacks = new ArrayList<>();

    public final androidx.lifecycle.MutableLiveData state = new androidx.lifecycle.MutableLiveData(State.IDLE);

    public AutoDownloadManager(Context context) {
        this.context = context;

        // Registered with observeForever and never removed, so this instance keeps receiving
        // connection changes for as long as the repository lives.
        ConnectionStateRepository.getInstance().getConnectionTypeState().observeForever(
                new androidx.lifecycle.Observer() {
                    @Override
                    public void onChanged(Object entityId) {
                        onConnectionChanged((ConnectionStateRepository.ConnectionType)entityId);
                    }
                    public void onConnectionChanged(ConnectionStateRepository.ConnectionType type) {
                        // While suspended, going offline does not restart the check.
                        if (type != ConnectionStateRepository.ConnectionType.OFFLINE || !suspended) {
                            startAutoDownloads();
                        }
                    }
                });
    }

    /**
     * Does nothing when auto-download is DISABLED. Otherwise it replaces job 105 with a persisted
     * job that runs as soon as the required network is present.
     */
    public static void scheduleResumeJob(Context context) {
        PodcastSettings settings
                = AppComponents.getInstance().getSettings(context);
        AutoDownloadMode downloadSettings
                = settings.getDownloadSettings();
        if (downloadSettings == AutoDownloadMode.DISABLED) {
            // Do not schedule a job for failed downloaded if auto-downloads are disabled.
            return;
        }

        JobScheduler jobScheduler
                = (JobScheduler)context.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);

        // Cancelling first means at most one resume job with id 105 is pending.
        jobScheduler.cancel(105);

        JobInfo.Builder builder = new JobInfo.Builder(105,
                new ComponentName(context, RetryDownloadJobService.class));

        boolean wifiOnly
                = settings
                .isAutoDownloadOnWifiOnly();

        builder.setMinimumLatency(1L);
        builder.setPersisted(true);
        // Wi-Fi-only mode requires an unmetered network. Any other mode accepts any connection.
        builder.setRequiredNetworkType(wifiOnly ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY);

        try {
            int result = jobScheduler.schedule(builder.build());
            if (result == JobScheduler.RESULT_SUCCESS) {
                DebugLogger.debug("PodcastGuru", "Scheduled download resuming job");
            } else {
                DebugLogger.error("PodcastGuru", "Failed to schedule download resuming job");
            }
        } catch (Exception ex) {
            DebugLogger.error("PodcastGuru", "Failed to schedule download resuming job", ex);
        }
    }

    /**
     * Runs the HTTP probe through AsyncLoader. A thrown error is reported as false, so a failed
     * probe is treated like a captive portal and leads to the 30-minute retry.
     */
    public final void checkCaptivePortal(final Consumer<Boolean> callback) {
        AsyncLoader.Task<Boolean> task = AsyncLoader.execute("checkIfNoCaptivePortal", context, () -> {
            return HttpUtils.hasNoCaptivePortal(context);
        });

        task.then(
                result -> callback.accept(result),
                ex -> callback.accept(false)
        );
    }

    public androidx.lifecycle.LiveData getState() {
        return state;
    }

    /**
     * Requires a connection, plus either the "always allowed" setting or Wi-Fi-only mode while on
     * Wi-Fi. Because && binds tighter than ||, always-allowed alone is enough.
     */
    public static boolean canResumeDownloads(Context context) {
        if (!AndroidUtils.isNetworkConnected(context)) {
            return false;
        }

        PodcastSettings settings
                = AppComponents.getInstance().getSettings(context);
        return settings.isAutoDownloadAlwaysAllowed() || settings.isAutoDownloadOnWifiOnly() && AndroidUtils.isWifiConnected(context);
    }

    /**
     * Example: call A while idle starts a pass. Call B during it sets rescheduleRequested and
     * queues B's callback. When A's pass ends, A's callback runs and a second pass copies B's
     * callback, which runs after that pass.
     */
    public void resumeDownloads(final Runnable onDone) {
        if (running) {
            rescheduleRequested = true;
            if (onDone != null) {
                pendingCallbacks.add(onDone);
            }
            return;
        }

        running = true;
        updateState();

        // The callbacks are copied at the start of the pass, so ones added later wait for the
        // repeat pass instead of running early.
        List<Runnable> callbacks = new ArrayList<>(pendingCallbacks);
        if (onDone != null) {
            callbacks.add(onDone);
        }

        handleUnfinishedDownloads(() -> {
            running = false;
            callbacks.forEach(Runnable::run);
            // Only the callbacks just run are removed, which keeps any that were queued during
            // this pass.
            pendingCallbacks.removeAll(callbacks);
            if (rescheduleRequested) {
                rescheduleRequested = false;
                resumeDownloads(null);
            } else {
                runCleanup();
            }
        }, canResumeDownloads(context));
    }

    /**
     * The resume work runs off the caller. On success and on error alike, the runnable is run, so
     * resumeDownloads always clears running and moves on.
     */
    public final void handleUnfinishedDownloads(final Runnable runnable, boolean canResume) {
        AsyncLoader.execute("handle_unfinished_downloads",
                context,
                () -> new DownloadResumer(context, canResume).resume()).then(
                result -> {
                    DebugLogger.debug("PodcastGuru", "Done resuming unfinished downloads");
                    // If resuming was not allowed and downloads are still pending, a job is
                    // scheduled to retry them once the network allows.
                    if (!canResume && result.hasPendingDownloads()) {
                        DebugLogger.warn("PodcastGuru", "Unfinished downloads found" +
                                ", but download resume is not allowed, rescheduling job");
                        scheduleResumeJob(context);
                    }
                    runnable.run();
                },
                error -> {
                    DebugLogger.error("PodcastGuru", "Error when trying to resume unfinished downloads", error);
                    runnable.run();
                });
    }

    public boolean isActive() {
        return state.getValue() == State.ACTIVE;
    }

    public void startAutoDownloads() {
        // From here on, an OFFLINE connection change no longer triggers a new start.
        suspended = true;

        // Cancel any pending captive portal retry.
        handler.removeCallbacksAndMessages(null);
        // Only Wi-Fi gets the captive-portal probe. Other connections go straight to resuming.
        if (AndroidUtils.isWifiConnected(context)) {
            DebugLogger.debug("PodcastGuru", "Checking for captive portal");
            checkingCaptivePortal = true;
            // The probe sets checkingCaptivePortal, which makes the state ACTIVE while it runs.
            updateState();
            checkCaptivePortal(result -> {
                checkingCaptivePortal = false;
                if (result) {
                    // No captive portal, proceed.
                    DebugLogger.debug("PodcastGuru", "No captive portal, starting autodownloads");
                    resumeDownloads(null);
                } else {
                    // 30L * 60L * 1000L is 1,800,000 ms. The retry runs startAutoDownloads again,
                    // which clears any other pending retry first.
                    DebugLogger.debug("PodcastGuru", "A captive portal is blocking our traffic, will retry in 30 min");
                    // Try again in 30 minutes.
                    handler.postDelayed(() -> startAutoDownloads(), 30L * 60L * 1000L);
                }

                // Runs after both outcomes so that the cleared checkingCaptivePortal flag is
                // published.
                updateState();
            });
        } else {
            resumeDownloads(null);
        }
    }

    /**
     * ACTIVE while any of running, cleaning or checkingCaptivePortal is true, and IDLE only when
     * all three are false.
     */
    public final void updateState() {
        boolean active = running || cleaning || checkingCaptivePortal;
        state.setValue(active ? State.ACTIVE : State.IDLE);
    }

    public final void runCleanup() {
        // Guards against overlapping cleanups, so a second call during cleanup returns at once.
        if (cleaning) return;
        cleaning = true;
        Runnable done = () -> {
            cleaning = false;
            updateState();
        };
        // Both the result and the error paths clear cleaning and refresh the state.
        new AutoRemoveTask(context).execute(result -> done.run(), error -> done.run());
    }
}
