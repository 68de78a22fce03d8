/*
 * Runs queued HTTP downloads one at a time on a single worker thread, writing each one to a temp
 * file in the job's storage directory and moving it into place once the byte count checks out.
 * Jobs arrive through the binder's enqueue, either from bound clients or from start_downloads
 * intents. The inner DownloadTask handles the request, resumes through a Range header, checks the
 * content type, streams the body, and retries or fails the job. Progress and state changes go to
 * registered remote listeners, to a foreground progress notification with artwork loaded by Glide,
 * and for some states to an explicit broadcast to a receiver named in the manifest. The main
 * thread and the worker share jobCount, currentJob, jobs and the Wi-Fi lock; when jobCount reaches
 * zero and no client is bound, the service tears itself down.
 */
package com.vallanor.android.http.download;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

import unnamed.MediaUrlResolver;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.DownloadThreadFactory;
import androidx.core.app.NotificationCompat;
import unnamed.AndroidUtils;
import com.bumptech.glide.request.transition.Transition;
import unnamed.DebugLogger;
import unnamed.DrawableBitmapUtils;
import androidx.core.app.NotificationManagerCompat;
import unnamed.SoftAssertions;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.HttpUtils;
import com.dranerex.podcastguru.R;
import androidx.core.content.ContextCompat;

public class DownloadService extends Service {
    private static final String LOG_TAG = "RBADownloadService";
    public ComponentName sessionActivity;
    public Bitmap defaultIcon = null;
    public NotificationCompat.Builder notificationBuilder = null;
    public boolean foreground = false;
    public volatile boolean shuttingDown = false;
    /**
     * Ids of jobs whose start intent carried LAUNCH_FLAG. After a successful download, writeStream
     * sends a local download_has_completed broadcast for each of them and then drops the id. It is
     * a concurrent set because the main thread fills it and the worker thread reads it.
     */
    public final Set pendingLaunchIds = ConcurrentHashMap.newKeySet();
    public String channelId = "channel_downloading_v2";
    /**
     * Remote listeners registered through the binder. Each walk over them sits between
     * beginBroadcast and finishBroadcast under a lock on this object, because RemoteCallbackList
     * allows only one broadcast at a time.
     */
    public final RemoteCallbackList callbacks = new RemoteCallbackList<>();
    /**
     * Set on bind and rebind and cleared on unbind; a non-forced shutdown returns early while it
     * is true.
     */
    public boolean boundClients = false;
    /**
     * Counts submitted DownloadTasks that have not yet finished run(). enqueue raises it before
     * submitting and run's finally lowers it, and the service shuts itself down 500 ms after it
     * reaches zero.
     */
    public final AtomicInteger jobCount = new AtomicInteger(0);
    /**
     * This is also the executor's work queue, so clearing it drops every task that was submitted
     * but has not started.
     */
    public final LinkedBlockingQueue jobQueue = new LinkedBlockingQueue<>();
    /**
     * The job the progress notification describes. Both the binder's enqueue and the worker write
     * it, and the main thread reads it, hence volatile.
     */
    public volatile DownloadJob currentJob = null;
    public WifiManager.WifiLock wifiLock = null;
    public String wifiLockTag = null;
    /**
     * Every enqueued job keyed by id, used for status lookups, the waiting count in the
     * notification and cancellation.
     */
    public final ConcurrentHashMap jobs = new ConcurrentHashMap<>();
    /**
     * Artwork targets keyed by job id. This plain HashMap is filled and pruned by code that runs
     * on the main thread.
     */
    public final HashMap imageTargets = new HashMap<>();
    /**
     * Created with the no-argument constructor while the service is constructed, so it posts to
     * the main looper; retries and the delayed idle checks run through it.
     */
    public final Handler handler = new Handler();
    public int errorIconRes = android.R.drawable.stat_sys_warning;
    /**
     * One core and one maximum thread, so tasks run one after another in the order jobQueue holds
     * them.
     */
    public final ExecutorService executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, this.jobQueue, new DownloadThreadFactory(10));
    /**
     * Handed to clients in onBind and also called locally by onStartCommand and scheduleRetry, so
     * every path shares enqueue's bookkeeping.
     */
    public final IDownloadService binder = new DownloadServiceBinder(this);

    /**
     * Builds an explicit intent that names the activity notifications should open. The caller
     * still has to set an action, since onStartCommand ignores intents without one.
     */
    public static Intent createIntent(Context context, String activityClass, String packageName) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("extra_session_activity_package", packageName);
        intent.putExtra("extra_session_activity", activityClass);
        return intent;
    }

    /**
     * Glide target that receives a job's artwork as a 300x300 bitmap and keeps it for
     * buildNotification's large icon.
     */
    public class NotificationImageTarget extends CustomTarget {
        public Bitmap bitmap;
        public final String jobId;
        public final String url;

        public NotificationImageTarget(String jobId, String url) {
            super(300, 300);
            this.jobId = jobId;
            this.url = url;
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        @Override
        public void onResourceReady(Object resource, Transition transition) {
            onImageLoaded((Bitmap) resource, transition);
        }

        public void onImageLoaded(Bitmap bitmap, Transition transition) {
            this.bitmap = bitmap;
            // refresh the progress notification if the artwork belongs to the running job
            if (DownloadService.this.currentJob != null && this.jobId.equals(DownloadService.this.currentJob.getId())) {
                DownloadService.this.postJobNotification(DownloadService.this.currentJob);
            }
        }

        @Override
        public void onLoadCleared(Drawable errorDrawable) {
            // Glide may reuse a cleared resource, so the reference is dropped here and never shown
            // in a later notification.
            this.bitmap = null;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            // No bitmap is stored, so buildNotification keeps using defaultIcon for this job.
            super.onLoadFailed(errorDrawable);
            DownloadService.this.logWarning("Failed to load image: " + this.url);
        }
    }

    /**
     * Creates the lock lazily, tagged with wifiLockTag from onCreate, and acquires it only when it
     * is not already held. Because the lock is not reference-counted, a single release undoes the
     * repeated acquires from every enqueue. The method is synchronized with releaseWifiLock so
     * that its create, check and acquire steps do not interleave across threads.
     */
    public final synchronized void acquireWifiLock() {
        if (this.wifiLock == null) {
            this.wifiLock = ((WifiManager) getApplicationContext().getSystemService("wifi")).createWifiLock(WifiManager.WIFI_MODE_FULL, this.wifiLockTag);
            this.wifiLock.setReferenceCounted(false);
        }
        if (!this.wifiLock.isHeld()) {
            this.wifiLock.acquire();
            logDebug("acquiring WifiLock " + this.wifiLockTag);
        }
    }

    /**
     * Cancels every pending artwork load through Glide and forgets the targets; shutdown and
     * onDestroy both call it.
     */
    public final void clearImageTargets() {
        for (NotificationImageTarget target : (Collection<NotificationImageTarget>) this.imageTargets.values()) {
            Glide.with(this).clear((CustomTarget) target);
        }
        this.imageTargets.clear();
    }

    /**
     * Registers a quiet channel with no sound, vibration, lights or badge, and shows full content
     * on the lock screen. It has to exist before anything is posted on channelId, which is why
     * onCreate calls it first.
     */
    public final void createNotificationChannel() {
        NotificationChannel mChannel = new NotificationChannel(this.channelId, getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.setDescription(getString(R.string.download_channel_description));
        mChannel.setShowBadge(false);
        mChannel.enableVibration(false);
        mChannel.enableLights(false);
        mChannel.setSound(null, null);
        ((NotificationManager) getSystemService("notification")).createNotificationChannel(mChannel);
    }

    /**
     * Only starts an artwork load, and only when the job has an image URL; jobs without one keep
     * the default icon.
     */
    public final void enqueueJob(DownloadJob newJob) {
        if (TextUtils.isEmpty(newJob.getImageUrl())) {
            return;
        }
        loadJobImage(newJob);
    }

    /**
     * Reads the class name from this app's manifest meta-data on every call, and returns null when
     * the package lookup fails.
     */
    public final String getReceiverClassName() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString("com.dranerex.download.RECEIVER_CLASS_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            logError("name not found", e);
            return null;
        }
    }

    /**
     * Keeps at most one target per job id: a repeat call for the same id is ignored, and no load
     * starts once shuttingDown is set. The target is stored before the load begins, so
     * onImageLoaded and buildNotification can find it by id.
     */
    public final void loadJobImage(DownloadJob job) {
        if (this.imageTargets.containsKey(job.getId())) {
            return;
        }
        if (shuttingDown) {
            return;
        }
        String artwork = job.getImageUrl();
        NotificationImageTarget imageTarget = new NotificationImageTarget(job.getId(), artwork);
        this.imageTargets.put(job.getId(), imageTarget);
        Glide.with(this).asBitmap().load(job.getImageUrl()).into((CustomTarget) imageTarget);
    }

    /**
     * Tags log lines with this instance's hash in hex, so lines from different service instances
     * can be told apart.
     */
    public final String logPrefix() {
        return "DownloadService[" + Integer.toHexString(hashCode()) + "]: ";
    }

    /**
     * Turns a raw error message into a notification that opens the session activity and cancels
     * itself when tapped. Two messages are mapped to localized text by substring: one containing
     * "ENOSPC" becomes the no-space string, and one containing "Unable to resolve" becomes the
     * network-unavailable string. Anything else is shown as given, after the download_error text
     * and " : ".
     */
    public final Notification buildErrorNotification(String description, String error) {
        if (error.contains("ENOSPC")) {
            error = getString(R.string.error_no_space);
        } else if (error.contains("Unable to resolve")) {
            error = getString(R.string.error_network_unavailable);
        }
        String errorString = getString(R.string.download_error) + " : " + error;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, this.channelId).setSmallIcon(this.errorIconRes).setContentTitle(errorString).setContentText(description).setGroup("download_group");
        Intent intent = new Intent();
        // Intent.FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setComponent(this.sessionActivity).putExtra("download_service_flag", true);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, AndroidUtils.getPendingIntentFlagsImmutable()));
        builder.setAutoCancel(true);
        return builder.build();
    }

    /**
     * Fills the single shared builder, so settings from earlier jobs carry over unless they are
     * overwritten here. The when timestamp is set only once, when the builder is first created.
     */
    public final Notification buildNotification(DownloadJob job) {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(this, this.channelId);
            this.notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download).setGroup("download_group").setWhen(System.currentTimeMillis());
        }
        Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("download_service_flag", true).setComponent(this.sessionActivity);
        this.notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, AndroidUtils.getPendingIntentFlagsImmutable()));
        // Uses the job's artwork once Glide has delivered it, and otherwise the default icon read
        // in onCreate.
        NotificationImageTarget target = (NotificationImageTarget) this.imageTargets.get(job.getId());
        if (target != null && target.getBitmap() != null) {
            this.notificationBuilder.setLargeIcon(target.getBitmap());
        } else {
            this.notificationBuilder.setLargeIcon(this.defaultIcon);
        }
        this.notificationBuilder.setContentTitle(job.getDescription());
        this.notificationBuilder.setTicker(job.getDescription());
        // The subtext counts waiting jobs. For example, two waiting jobs give the downloads_queued
        // plural for 2, while zero clears the subtext.
        int count = countActiveJobs();
        if (count <= 0) {
            this.notificationBuilder.setSubText("");
        } else {
            Resources resources = getResources();
            String quantityStr = resources.getQuantityString(R.plurals.downloads_queued, count, count);
            this.notificationBuilder.setSubText(quantityStr);
        }
        // Determinate bar on a 0 to 100 scale, using the job's percentage.
        this.notificationBuilder.setProgress(100, job.getProgressPercent(), false);
        return this.notificationBuilder.build();
    }

    /**
     * Counts jobs in state 3, the state enqueue assigns before a worker picks a job up; the
     * running job, in state 2, is not included.
     */
    public final int countActiveJobs() {
        int count = 0;
        for (Map.Entry entry : (Set<Map.Entry>) this.jobs.entrySet()) {
            if (((DownloadJob) entry.getValue()).getState() == 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * The first intent that carries both a package and a class wins, and later ones are ignored.
     * Until then, the notifications' content intents have no component.
     */
    public final void parseSessionActivity(Intent intent) {
        if (this.sessionActivity != null) {
            return;
        }
        String sessionActivityPackage = intent.getStringExtra("extra_session_activity_package");
        String sessionActivityClass = intent.getStringExtra("extra_session_activity");
        if (TextUtils.isEmpty(sessionActivityPackage) || TextUtils.isEmpty(sessionActivityClass)) {
            logWarning("Activity package and class name must be provided for DownloadService notifications");
        } else {
            this.sessionActivity = new ComponentName(sessionActivityPackage, sessionActivityClass);
        }
    }

    public final void logDebug(String msg) {
        DebugLogger.debug(LOG_TAG, logPrefix() + msg);
    }

    public final void logError(String msg, Throwable exception) {
        DebugLogger.error(LOG_TAG, logPrefix() + msg, exception);
    }

    public final void logWarn(String msg) {
        DebugLogger.warn(LOG_TAG, logPrefix() + msg);
    }

    public final void logWarning(String msg) {
        DebugLogger.error(LOG_TAG, logPrefix() + msg);
    }

    /**
     * Promotes the service using the download_progress id, which postJobNotification later reuses
     * to update the same notification in place. From API 31 the system refuses this while the app
     * is in the background. That exception is caught and foreground stays false, so
     * postJobNotification then posts nothing.
     */
    public final void moveToForeground(DownloadJob job) {
        logDebug("moving to foreground");
        if (Build.VERSION.SDK_INT >= 31) {
            try {
                startForeground(R.id.download_progress, buildNotification(job));
                this.foreground = true;
                return;
            } catch (ForegroundServiceStartNotAllowedException fe) {
                logWarn("Can't moveToForeground: the app is in background");
                return;
            }
        }
        startForeground(R.id.download_progress, buildNotification(job));
        this.foreground = true;
    }

    /**
     * Silent jobs get no error notification. All others share the download_error id, so a newer
     * error replaces the previous one.
     */
    public final void notifyJobError(DownloadJob job, String error) {
        if (job.isSilent()) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService("notification");
        Notification notification = buildErrorNotification(job.getDescription(), error);
        manager.notify(R.id.download_error, notification);
    }

    /**
     * Called from the worker thread and from Glide callbacks. Off the main thread it re-posts
     * itself there, so the shared builder and the imageTargets map are used on the main thread. It
     * posts only after the service reached the foreground and only if notification permission is
     * granted; 0 is PERMISSION_GRANTED.
     */
    public final void postJobNotification(DownloadJob job) {
        Looper mainLooper = Looper.myLooper();
        if (mainLooper != Looper.getMainLooper()) {
            AndroidUtils.postToMainThread(() -> postJobNotification(job));
        } else if (this.foreground && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0) {
            NotificationManagerCompat.from(this).notify(R.id.download_progress, buildNotification(job));
        }
    }

    /**
     * Does nothing when the lock was never created or is not held, so each teardown path can call
     * it.
     */
    public final synchronized void releaseWifiLock() {
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            logDebug("releasing WifiLock: " + this.wifiLockTag);
            this.wifiLock.release();
        }
    }

    /**
     * Resets the job's progress and re-enqueues it through the binder, so enqueue redoes the state
     * broadcast, the jobCount increment and the submission. With wait set, the retry count grows
     * first. writeStream retries only while the count is below 5, so counts 0 through 4 retry and
     * the sixth IOException fails the job. Nothing is scheduled once shutdown has begun.
     */
    public final void scheduleRetry(DownloadJob job, boolean wait) {
        if (this.shuttingDown) {
            return;
        }
        logDebug("retry count is: " + job.getRetryCount() + " so retrying download");
        if (wait) {
            job.incrementRetryCount();
        }
        // The 30 ms delay is shorter than the 500 ms idle check that run's finally posts, so the
        // re-enqueue raises jobCount again before that check can see zero.
        this.handler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    job.resetProgress();
                    DownloadService.this.binder.enqueue(job);
                } catch (RemoteException ex) {
                    DownloadService.this.logError("Error re-queueing job", ex);
                }
            }
        }, 30L);
    }

    /**
     * Drops the previous job's artwork half a second later on the main thread, so the map does not
     * keep a bitmap for every finished job.
     */
    public final void scheduleTargetRemoval(final String jobId) {
        AndroidUtils.postToMainThreadDelayed(() -> {
            NotificationImageTarget target = (NotificationImageTarget) this.imageTargets.get(jobId);
            if (target != null) {
                Glide.with(this).clear((CustomTarget) target);
                this.imageTargets.remove(jobId);
            }
        }, 500L);
    }

    /**
     * Sends an explicit broadcast carrying job_id and state to the receiver class named in the
     * manifest. Any exception, including one from reading the meta-data, is logged here and not
     * passed back to the caller.
     */
    public final void sendJobStateBroadcast(DownloadJob job) {
        try {
            String receiverClassName = getReceiverClassName();
            if (receiverClassName != null && !receiverClassName.isEmpty()) {
                Intent intent = new Intent();
                Intent intentWithData = intent.putExtra("job_id", job.getId()).putExtra("state", job.getState());
                Intent intentWithComponent = intentWithData.setComponent(new ComponentName(this, receiverClassName));
                sendBroadcast(intentWithComponent);
                return;
            }
            logDebug("Could not find receiver class name");
        } catch (Exception ex) {
            logError("Problem sending broadcast", ex);
        }
    }

    /**
     * Non-forced, so it does nothing while clients are bound.
     */
    public final void shutdown() {
        shutdown(false);
    }

    /**
     * The order matters. shuttingDown is set first, so enqueue, scheduleRetry and loadJobImage
     * stop taking work. The queue is cleared so that only the running task is left for
     * shutdownNow, which interrupts it; writeStream sees this through Thread.interrupted. Then
     * foreground, the Wi-Fi lock and artwork loads are released and the service stops itself.
     * force skips the bound-client check, which onTimeout relies on.
     */
    public final void shutdown(boolean force) {
        logDebug("shutdown() called, force: " + force + ", hasBoundClients: " + this.boundClients);
        if (!force && this.boundClients) {
            return;
        }
        logDebug("shutting down");
        this.shuttingDown = true;
        this.jobQueue.clear();
        // Listeners hear about the running job only when abort returns true.
        if (this.currentJob != null && this.currentJob.abort()) {
            broadcastJobState(this.currentJob);
        }
        this.executor.shutdownNow();
        this.foreground = false;
        stopForeground(true);
        releaseWifiLock();
        clearImageTargets();
        stopSelf();
    }

    /**
     * Walks the listeners from the last index down to 0 and passes the job to each one's
     * onJobFinished. A RemoteException from a client that has gone away is ignored, so the
     * remaining listeners are still reached.
     */
    public final void broadcastJobProgress(DownloadJob job) {
        synchronized (this.callbacks) {
            int count = this.callbacks.beginBroadcast();
            while (true) {
                int i = count - 1;
                if (count <= 0) {
                    break;
                }
                try {
                    ((DownloadStateListener) this.callbacks.getBroadcastItem(i)).onJobFinished(job);
                } catch (RemoteException e) {
                }
                count = i;
            }
            this.callbacks.finishBroadcast();
        }
    }

    /**
     * Notifies every listener with the same descending walk. For state 1, which writeStream sets
     * after a successful move, or state 5, it also sends the manifest receiver broadcast.
     */
    public final void broadcastJobState(DownloadJob job) {
        String message = "Download job state changed: " + job.getId() + ":" + DownloadJob.STATE_NAMES.get(job.getState());
        logDebug(message);
        synchronized (this.callbacks) {
            int count = this.callbacks.beginBroadcast();
            while (true) {
                int i = count - 1;
                if (count <= 0) {
                    break;
                }
                try {
                    ((DownloadStateListener) this.callbacks.getBroadcastItem(i)).onJobUpdated(job);
                } catch (RemoteException e) {
                }
                count = i;
            }
            this.callbacks.finishBroadcast();
        }
        int state = job.getState();
        if (state == 5 || state == 1) {
            sendJobStateBroadcast(job);
        }
    }

    /**
     * One executor task per enqueued job. run issues the request and writeStream copies the body
     * and moves the file into place; every outcome is reported as a job state change through
     * broadcastJobState.
     */
    public class DownloadTask implements Runnable {
        public final DownloadJob job;

        public DownloadTask(DownloadJob job) {
            this.job = job;
        }

        /**
         * An empty or null list lets any type through. Otherwise a missing header fails, and a
         * header passes when it contains any allowed entry, ignoring case: with "audio/" allowed,
         * "Audio/MPEG" passes and "text/html" does not.
         */
        public final boolean isContentTypeAllowed(String contentType) {
            ArrayList allowedTypes = this.job.getAllowedContentTypes();
            if (allowedTypes == null || allowedTypes.isEmpty()) {
                return true;
            }
            if (contentType == null) {
                return false;
            }
            final String lowerCaseContentType = contentType.toLowerCase(Locale.ROOT);
            return allowedTypes.stream().anyMatch(type -> lowerCaseContentType.contains(((String) type).toLowerCase(Locale.ROOT)));
        }

        /**
         * Partial data sits next to the target file, named tmp_ plus the file name. run resumes
         * from its length, and the binder's cancelJob builds the same path, so the two must change
         * together.
         */
        public final File getTempFile() {
            return new File(this.job.getStoragePath() + "/tmp_" + this.job.getFileName());
        }

        /**
         * Reports a terminal failure: an error notification unless the job is silent, then state
         * -1, then the broadcasts. A null or empty message is replaced by the generic
         * download-failed string.
         */
        public final void failJob(String message) {
            String errorMessage = TextUtils.isEmpty(message) ? DownloadService.this.getString(R.string.error_download_failed) : message;
            DownloadService.this.notifyJobError(this.job, errorMessage);
            this.job.setState(-1, 0);
            DownloadService.this.broadcastJobState(this.job);
        }

        /**
         * Takes the total after the last slash of a Content-Range value, so "bytes 1000-4999/5000"
         * gives 5000. A missing header, a value without a slash or a non-numeric total such as "*"
         * gives 0.
         */
        public final long parseContentLength(String cr) {
            if (TextUtils.isEmpty(cr)) {
                return 0L;
            }
            DownloadService.this.logDebug("Getting content length from Content-Range header :" + cr);
            String[] ranges = cr.split("/");
            long fullLength = 0;
            if (ranges.length > 1) {
                String totalLength = ranges[ranges.length - 1];
                try {
                    fullLength = Long.parseLong(totalLength);
                } catch (Exception e) {
                    DownloadService.this.logWarning("Can't parse full length from " + totalLength);
                }
            }
            return fullLength;
        }

        /**
         * Copies the body into the temp file in reads of up to 2048 bytes, appending when run is
         * resuming. The loop ends at end of stream, on loss of Wi-Fi for a Wi-Fi-only job, on
         * thread interruption, on cancellation, or through an IOException that leads to a retry or
         * a failure.
         */
        public final void writeStream(InputStream inputStream, Response response, boolean append) {
            File destDir = new File(this.job.getStoragePath());
            // A directory that is missing and cannot be created fails the job at once, with no
            // retry.
            if (!destDir.isDirectory() && !destDir.mkdirs()) {
                DownloadService.this.logDebug("can't create directory: " + this.job.getStoragePath());
                String message = DownloadService.this.getString(R.string.error_create_directory);
                failJob(message);
                if (response != null && response.body() != null) {
                    response.body().close();
                }
                return;
            }
            FileOutputStream output = null;
            try {
                File tempFile = getTempFile();
                output = new FileOutputStream(tempFile, append);
                byte[] buffer = new byte[2048];
                int currentProgress = 0;
                while (true) {
                    int amountRead = inputStream.read(buffer);
                    // At end of stream the output is closed before the size check and the move,
                    // and set to null so the finally block does not close it again.
                    if (amountRead == -1) {
                        DownloadService.this.logDebug("download done, state is: " + this.job.getBytesDownloaded() + "/" + this.job.getTotalBytes());
                        output.flush();
                        output.close();
                        output = null;
                        // A byte count that disagrees with the expected total deletes the temp
                        // file and throws, so the catch below retries from the start rather than
                        // resuming.
                        if (this.job.hasSizeMismatch()) {
                            DownloadService.this.logDebug("network state: isConnected=" + AndroidUtils.isNetworkConnected(DownloadService.this) + ", isWiFiActive=" + AndroidUtils.isWifiConnected(DownloadService.this));
                            DownloadService.this.logWarning("download error: wrong number of bytes downloaded");
                            if (!tempFile.delete()) {
                                DownloadService.this.logWarning("Error removing tmp file: " + tempFile.getCanonicalPath());
                            }
                            throw new IOException("Downloaded file size mismatch");
                        }
                        File destFile = new File(this.job.getStoragePath() + "/" + this.job.getFileName());
                        DownloadService.this.logDebug("renaming file from " + tempFile.getName() + " to " + destFile.getName());
                        // An older copy at the destination is removed first, because the fallback
                        // below moves only when the destination is absent.
                        if (destFile.exists()) {
                            DownloadService.this.logDebug("old destination file exists, removing it; file:" + destFile.getAbsolutePath());
                            if (!destFile.delete()) {
                                DownloadService.this.logWarning("failed to delete old dest file " + destFile.getAbsolutePath());
                            }
                        }
                        boolean moved = false;
                        String innerError = null;
                        if (tempFile.renameTo(destFile)) {
                            moved = true;
                        } else {
                            boolean tmpExists = tempFile.exists();
                            boolean destExists = destFile.exists();
                            DownloadService.this.logWarning("failed to rename file to: " + destFile.getAbsolutePath() + " from " + tempFile.getAbsolutePath() + " tmpFileExists: " + tmpExists + " destFileExists: " + destExists);
                            // rename can fail across file systems, fall back to copying
                            if (tmpExists && !destExists) {
                                try {
                                    FileUtils.moveFile(tempFile, destFile);
                                    moved = true;
                                } catch (IOException ioe) {
                                    innerError = ioe.getMessage();
                                    DownloadService.this.logError("failed to move file to: " + destFile.getAbsolutePath() + " from " + tempFile.getAbsolutePath(), ioe);
                                }
                            }
                        }
                        // When neither the rename nor the move worked, both files are removed and
                        // the job fails with the move exception's message, if there was one.
                        if (!moved) {
                            if (tempFile.exists() && !tempFile.delete()) {
                                DownloadService.this.logWarning("Error removing tmp file: " + tempFile.getAbsolutePath());
                            }
                            if (destFile.exists() && !destFile.delete()) {
                                DownloadService.this.logWarning("Error removing dest file: " + destFile.getAbsolutePath());
                            }
                            String message4 = DownloadService.this.getString(R.string.error_file_move);
                            if (!TextUtils.isEmpty(innerError)) {
                                message4 = innerError;
                            }
                            failJob(message4);
                            return;
                        }
                        // On success the job goes to state 1, then the one-time local launch
                        // broadcast is sent for LAUNCH_FLAG jobs, then listeners and the receiver
                        // are told.
                        this.job.setState(1, 0);
                        if (DownloadService.this.pendingLaunchIds.contains(this.job.getId())) {
                            Intent launchIntent = new Intent();
                            launchIntent.setAction("download_has_completed");
                            launchIntent.putExtra("com.vallanor.http.downloadservice.DOWNLOAD_JOB", (Parcelable) this.job);
                            LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(launchIntent);
                            DownloadService.this.pendingLaunchIds.remove(this.job.getId());
                        }
                        DownloadService.this.broadcastJobState(this.job);
                        return;
                    }
                    // Counts reads, not bytes.
                    currentProgress++;
                    output.write(buffer, 0, amountRead);
                    // Checked after every chunk, so a Wi-Fi-only job stops within one read of
                    // losing Wi-Fi. The temp file is kept, so a later run can resume through the
                    // Range header.
                    if (this.job.isBlockNoWifi() && !AndroidUtils.isWifiConnected(DownloadService.this)) {
                        DownloadService.this.logDebug("Cancelling download due to Wifi restrictions");
                        this.job.setState(6, 1);
                        DownloadService.this.broadcastJobState(this.job);
                        if (response.body() != null) {
                            response.body().close();
                        }
                        return;
                    }
                    // shutdownNow interrupts the worker, and Thread.interrupted also clears the
                    // flag. A job that was not cancelled is reported as failed, while a cancelled
                    // one simply stops.
                    if (Thread.interrupted()) {
                        if (!this.job.isCancelled()) {
                            String message3 = DownloadService.this.getString(R.string.error_download_failed);
                            failJob(message3);
                        }
                        if (response.body() != null) {
                            response.body().close();
                        }
                        return;
                    }
                    // Progress goes out every 1000 reads, which with this buffer is at most
                    // 2,048,000 bytes between updates.
                    if (!this.job.isCancelled()) {
                        this.job.addBytesDownloaded(amountRead);
                        if (currentProgress % 1000 == 0) {
                            DownloadService.this.broadcastJobProgress(this.job);
                            DownloadService.this.postJobNotification(this.job);
                        }
                        continue;
                    }
                    // Cancelled mid-download: the body is closed and the partial temp file
                    // deleted, so a later enqueue starts from zero.
                    if (response.body() != null) {
                        response.body().close();
                    }
                    output.flush();
                    output.close();
                    if (!tempFile.delete()) {
                        DownloadService.this.logWarning("Error removing tmp file: " + tempFile.getCanonicalPath());
                    }
                    return;
                }
            } catch (IOException e) {
                DownloadService.this.logError("IO Exception downloading file", e);
                int retryCount = this.job.getRetryCount();
                if (retryCount < 5) {
                    DownloadService.this.scheduleRetry(this.job, true);
                } else {
                    DownloadService.this.logWarning("too many tries, showing a download error");
                    failJob(DownloadService.this.getString(R.string.error_too_many_retries));
                }
            } finally {
                try {
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Applies the Wi-Fi rule and the cancellation check, marks the job running (state 2),
         * builds a request that resumes from any temp file, and chooses what to do by status code
         * before handing the body to writeStream.
         */
        @Override // java.lang.Runnable
        public void run() {
            String url = this.job.getUrl();
            OkHttpClient httpClient = HttpUtils.getClientForUrl(url, DownloadService.this.getApplicationContext());
            Response response = null;
            try {
                try {
                    DownloadService.this.logDebug("job blockNoWifi: " + this.job.isBlockNoWifi() + " and isWifiActive?: " + AndroidUtils.isWifiConnected(DownloadService.this));
                    // A Wi-Fi-only job without Wi-Fi gets state 6 and makes no request.
                    if (this.job.isBlockNoWifi() && !AndroidUtils.isWifiConnected(DownloadService.this)) {
                        this.job.setState(6, 1);
                        DownloadService.this.broadcastJobState(this.job);
                        return;
                    }
                    if (!this.job.isCancelled()) {
                        // Switching currentJob makes the notification and artwork follow this job;
                        // the previous job's artwork is removed later.
                        if (DownloadService.this.currentJob != this.job) {
                            String oldId = DownloadService.this.currentJob != null ? DownloadService.this.currentJob.getId() : null;
                            DownloadService.this.currentJob = this.job;
                            if (oldId != null) {
                                DownloadService.this.scheduleTargetRemoval(oldId);
                            }
                        }
                        this.job.setState(2, 0);
                        DownloadService.this.broadcastJobState(this.job);
                        long bytesAlreadyDownloaded = 0;
                        Request.Builder builder = new Request.Builder().url(url);
                        File tempFile = getTempFile();
                        // resume a partial download
                        if (tempFile.exists()) {
                            bytesAlreadyDownloaded = tempFile.length();
                            this.job.addBytesDownloaded(bytesAlreadyDownloaded);
                            builder.addHeader("Range", "bytes=" + bytesAlreadyDownloaded + "-");
                            DownloadService.this.logDebug("setting Range header to bytes=" + bytesAlreadyDownloaded + "-");
                        }
                        DownloadService.this.logDebug("Beginning download of: " + url);
                        // Executed through FirebasePerfOkHttpClient, so Firebase Performance
                        // Monitoring records the call.
                        response = FirebasePerfOkHttpClient.execute(httpClient.newCall(builder.build()));
                        int statusCode = response.code();
                        DownloadService.this.logDebug("statusCode=" + statusCode + ", HTTP version: " + response.protocol());
                        // On a 404 it tries once more with user info removed and the URL passed
                        // through MediaUrlResolver.unwrapRedirect. The builder is reused, so any
                        // Range header is kept. When that yields the same URL, the 404 stands.
                        if (statusCode == 404) {
                            String stripped = HttpUtils.removeUserInfo(url);
                            String bare = MediaUrlResolver.unwrapRedirect(stripped);
                            if (!bare.equals(stripped)) {
                                DownloadService.this.logDebug("Trying stripped URL: " + bare);
                                response.close();
                                response = FirebasePerfOkHttpClient.execute(httpClient.newCall(builder.url(bare).build()));
                                statusCode = response.code();
                                DownloadService.this.logDebug("[stripped URL] statusCode=" + statusCode + ", HTTP version: " + response.protocol());
                            }
                        }
                        if (statusCode == 200 || statusCode == 206) {
                            if (response.body() == null) {
                                DownloadService.this.logWarning("Error downloading podcast, server returned: " + statusCode);
                                String message = DownloadService.this.getString(R.string.error_empty_response);
                                failJob(message);
                                return;
                            }
                            String contentType = response.header("Content-type");
                            DownloadService.this.logDebug("Got Content-type: " + contentType);
                            if (!isContentTypeAllowed(contentType)) {
                                DownloadService.this.logWarning("HTTP response for downloaded file contains bad Content-type: " + contentType);
                                String message2 = DownloadService.this.getString(R.string.error_bad_content_type);
                                failJob(message2);
                                return;
                            }
                            // the server ignored the Range header, start over
                            if (bytesAlreadyDownloaded > 0 && statusCode != 206) {
                                this.job.resetProgress();
                                bytesAlreadyDownloaded = 0;
                            }
                            // The expected size is set only while the job has none: from
                            // Content-Length on a 200, or from the Content-Range total on a 206.
                            // For bytes=1000- of a 5000-byte file, the total becomes 5000, not the
                            // 4000 bytes in this body.
                            if (this.job.getTotalBytes() == 0) {
                                if (statusCode == 200) {
                                    this.job.setTotalBytes(response.body().contentLength());
                                } else if (statusCode == 206) {
                                    this.job.setTotalBytes(parseContentLength(response.header("Content-Range")));
                                }
                            }
                            DownloadService.this.logDebug("download byte status " + this.job.getBytesDownloaded() + ":" + this.job.getTotalBytes());
                            // bytesAlreadyDownloaded stays non-zero only when a 206 answered the
                            // Range request, so writeStream appends; otherwise it overwrites the
                            // temp file.
                            writeStream(response.body().byteStream(), response, bytesAlreadyDownloaded > 0);
                            return;
                        }
                        // Any other status fails the job, with the code formatted into
                        // error_server_response.
                        DownloadService.this.logWarning("Error downloading podcast, server returned: " + statusCode);
                        String message3 = DownloadService.this.getString(R.string.error_server_response);
                        String message4 = String.format(message3, Integer.valueOf(statusCode));
                        failJob(message4);
                    }
                } catch (Exception ex) {
                    // Exceptions are not reported once the job is cancelled.
                    if (!this.job.isCancelled()) {
                        DownloadService.this.logError("exception downloading from: " + url, ex);
                        failJob(ex.getMessage());
                    }
                }
            } finally {
                // The finally always balances enqueue's increment. Half a second later it checks
                // whether any job is left. If none is, it drops foreground, releases the Wi-Fi
                // lock and calls the non-forced shutdown, which still does nothing while clients
                // are bound.
                DownloadService.this.jobCount.decrementAndGet();
                DownloadService.this.handler.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        DownloadService.this.logDebug("mJobCount is: " + DownloadService.this.jobCount.get());
                        if (DownloadService.this.jobCount.get() == 0) {
                            DownloadService.this.logDebug("All jobs are done, shutting down");
                            DownloadService.this.foreground = false;
                            DownloadService.this.stopForeground(true);
                            DownloadService.this.releaseWifiLock();
                            DownloadService.this.shutdown();
                        }
                    }
                }, 500L);
                if (response != null) {
                    response.body().close();
                }
            }
        }
    }

    /**
     * Binding counts as a client that keeps the service alive until unbind, and the bind intent
     * can also supply the session activity.
     */
    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        logDebug("onBind");
        parseSessionActivity(intent);
        this.boundClients = true;
        return (IBinder) this.binder;
    }

    /**
     * wifiLockTag is set here, before any enqueue, because acquireWifiLock creates the lock with
     * it. The default large icon comes from a manifest meta-data resource drawn into a 128x128
     * bitmap. A failed package lookup only fires a soft assertion and leaves defaultIcon null.
     */
    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.wifiLockTag = "WifiLock_RBA_DownloadService";
        createNotificationChannel();
        // Without PackageManager.GET_META_DATA, metaData is not filled in.
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            int iconRes = applicationInfo.metaData.getInt("com.vallanor.downloadservice.defaultnotificationres");
            this.defaultIcon = DrawableBitmapUtils.drawableToBitmap(this, 128, 128, iconRes);
        } catch (PackageManager.NameNotFoundException e) {
            SoftAssertions.fail("com.vallanor.downloadservice.defaultnotificationres must be found in your project Manifest");
        }
    }

    /**
     * Setting shuttingDown stops late retries, enqueues and artwork loads from starting.
     */
    @Override // android.app.Service
    public void onDestroy() {
        this.shuttingDown = true;
        clearImageTargets();
        super.onDestroy();
    }

    @Override // android.app.Service
    public void onRebind(Intent intent) {
        this.boundClients = true;
        super.onRebind(intent);
    }

    /**
     * Every path returns 2, which is START_NOT_STICKY, so the system does not recreate the service
     * with a null intent. Intents without an action do nothing. Otherwise the Wi-Fi lock is taken
     * and errorIconRes is overwritten from the extra, or with the stock warning icon, before the
     * action is handled.
     */
    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return 2;
        }
        String action = intent.getAction();
        if (action == null) {
            return 2;
        }
        acquireWifiLock();
        parseSessionActivity(intent);
        this.errorIconRes = intent.getIntExtra("extra_notification_error_icon_res_id", android.R.drawable.stat_sys_warning);
        if (action.equals("start_downloads")) {
            DownloadJob job = (DownloadJob) intent.getParcelableExtra("com.vallanor.http.downloadservice.DOWNLOAD_JOB");
            // The id is remembered before enqueueing, so completion triggers the local
            // download_has_completed broadcast.
            if (intent.getBooleanExtra("com.vallanor.http.downloadservice.LAUNCH_FLAG", false)) {
                this.pendingLaunchIds.add(job.getId());
            }
            try {
                this.binder.enqueue(job);
                logDebug("Queued job: " + job.getUrl() + " for storage to: " + job.getStoragePath());
                logDebug("Wifi State active?: " + AndroidUtils.isWifiConnected(this) + " and blockNoWifi flag: " + job.isBlockNoWifi());
            } catch (RemoteException exception) {
                logError("Error queueing job", exception);
            }
        } else if (action.equals("cancel_all_downloads")) {
            logDebug("Cancelling all download jobs");
            try {
                // Drops queued tasks and aborts the running job without stopping the service
                // itself.
                this.binder.shutdown();
            } catch (RemoteException exception2) {
                logError("Error canceling all jobs", exception2);
            }
        }
        return 2;
    }

    /**
     * Called when the foreground service reaches its time limit. The shutdown is forced, so bound
     * clients cannot keep the service running.
     */
    @Override // android.app.Service
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        logWarning("onTimeout called");
        shutdown(true);
    }

    /**
     * One second after the last client leaves, the service shuts down if no job remains. shutdown
     * checks boundClients again, so a client that binds within that second keeps it alive.
     */
    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        this.boundClients = false;
        logDebug("All clients are unbound");
        this.handler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (DownloadService.this.jobCount.get() == 0) {
                    DownloadService.this.logDebug("All jobs are done, shutting down (initiated from onUnbind)");
                    DownloadService.this.shutdown();
                }
            }
        }, 1000L);
        return super.onUnbind(intent);
    }
}
