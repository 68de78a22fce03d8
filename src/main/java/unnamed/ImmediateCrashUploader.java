/*
 * Builds a crash report from the current device state and saves it locally. When a metadata
 * uploader is present, it then waits a bounded time for the uploader's task and runs it on the
 * calling thread. That work is submitted before the local report steps, and its result is awaited
 * only after them, for at most timeoutSeconds. Failures while waiting are caught: an
 * ExecutionException is reported as a non-fatal diagnostic, and anything else, such as a timeout,
 * is only logged.
 */
package unnamed;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import kotlin.Result;
import ai.belmetor.library.model.Report;
import ai.belmetor.library.model.State;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import kotlin.ResultKt;
import kotlin.Unit;

public final class ImmediateCrashUploader implements CrashUploader {
    public final MetadataUploader uploader;
    /**
     * Upper bound in seconds for waiting on the uploader's future; Factory2 uses 3.
     */
    public final long timeoutSeconds;

    public ImmediateCrashUploader(MetadataUploader uploader, long timeoutSeconds) {
        this.uploader = uploader;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void upload(CrashReport crashReport, Context context) {
        Future syncTask;
        // With no context, nothing is collected or saved.
        if (context == null) {
            return;
        }
        State state = CrashHelper.collectState(context);
        Report report = CrashHelper.createReport();
        CrashHelper.attachStateToReport(state, report);
        Notifications notifications = new Notifications.Builder().build(state, context, false, false);
        Notifications notification = CrashHelper.populateNotification(notifications, crashReport);
        MetadataUploader uploader = this.uploader;
        Unit result = null;
        if (uploader != null) {
            syncTask = uploader.submit(notification);
        } else {
            syncTask = null;
        }
        CrashHelper.prepareUpload();
        CrashHelper.attachDeviceState(state, context);
        CrashHelper.finalizeReport(state, report);
        NotificationDispatcher.handleNotification(notification);
        NotificationDispatcher.handleNotificationWithContext(notification, context);
        CrashHelper.attachContext(notification, context);
        NativeCrashSupport.attach(context, notification);
        CrashHelper.saveNotification(notification);
        Logger2.info("Crash report created");
        Object outcome;
        try {
            Result.Companion companion = Result.Companion;
            if (syncTask != null) {
                // The future's result is the Runnable that completes the sync. A null result means
                // nothing runs and no success is logged.
                Runnable task = (Runnable) syncTask.get(this.timeoutSeconds, TimeUnit.SECONDS);
                if (task != null) {
                    task.run();
                    Logger2.debug("Crash metadata synced");
                    result = Unit.INSTANCE;
                }
            }
            outcome = result;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            // Any throwable, including a TimeoutException once timeoutSeconds pass, becomes a
            // failure value here and is logged below instead of escaping upload.
            outcome = ResultKt.createFailure(th);
        }
        Throwable e = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
        if (e != null) {
            if (e instanceof ExecutionException) {
                IBGDiagnostics.reportNonFatalAndLog(e, "Error while performing immediate crash upload", "BELMETOR-CR");
            } else {
                Logger2.error("Error while performing immediate crash upload", e);
            }
        }
    }

    public static final class Factory2 {
        public final CrashUploader create() {
            MetadataUploader uploader = UploaderFactory.getUploader();
            return new ImmediateCrashUploader(uploader, 3);
        }
    }
}
