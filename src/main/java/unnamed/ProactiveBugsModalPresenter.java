/*
 * Drives a proactive bug-report modal. It records when triggers are shown, when the user ignores
 * the modal, and when the user reports a frustrating experience. Logging, timestamp writes, plugin
 * state changes and reporting are queued on a shared IO executor. A report tags the current report
 * with categories and an internal id, then either captures a screenshot, whose callback stores the
 * path and closes the modal, or closes it right away on the main thread. The view is read through
 * a Reference from BasePresenter, and each access tolerates a null or cleared reference.
 */
package unnamed;

import ai.belmetor.bug.BugPlugin;
import ai.belmetor.library.OnSdkInvokedCallback;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.plugin.Plugin;
import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.internal.video.MediaProjectionHelper;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.threading.PoolProvider;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.Reference;
import java.util.concurrent.Executor;
import kotlin.jvm.internal.Intrinsics;

public final class ProactiveBugsModalPresenter extends BasePresenter implements BaseContract.Presenter {

    public final ProactiveReportingView modalView;
    /**
     * Diagnostic event names logged for the ignored, reported and triggers-shown outcomes.
     */
    public final String ignoredKey;
    public final String reportedKey;
    public final String triggersKey;
    /**
     * Obtained once from PoolProvider, so every background step of this presenter shares the same
     * IO executor.
     */
    public final Executor ioExecutor;

    public ProactiveBugsModalPresenter(ProactiveReportingView modalView) {
        super(modalView);
        this.modalView = modalView;
        this.ignoredKey = "proactive_bugs_modal_ignored";
        this.reportedKey = "proactive_bugs_modal_reported";
        this.triggersKey = "proactive_bugs_modal_triggers";
        this.ioExecutor = PoolProvider.getInstance().getIOExecutor();
    }

    /**
     * Without media projection, only the initial-screenshot setting decides. With it, three things
     * are also needed: a live view whose context casts to AppCompatActivity, the setting, and an
     * available projection service. A cleared view yields false.
     */
    private final boolean isScreenshotAllowed() {
        if (!SettingsManager.getInstance().isScreenshotByMediaProjectionEnabled()) {
            return SettingsManager.isInitialScreenShotAllowed();
        }
        AppCompatActivity appCompatActivity = null;
        Reference reference = this.view;
        ProactiveReportingView currentView;
        if (reference != null && (currentView = (ProactiveReportingView) reference.get()) != null) {
            appCompatActivity = (AppCompatActivity) currentView.getViewContext();
        }
        return appCompatActivity != null && SettingsManager.isInitialScreenShotAllowed()
                && MediaProjectionHelper.INSTANCE.isMediaProjectionServiceAvailable(appCompatActivity);
    }

    /**
     * Both capture outcomes end in requestFinish, so every path through this method closes the
     * modal.
     */
    private final void captureOrFinish() {
        if (isScreenshotAllowed()) {
            ScreenshotCapturer.capture(new CaptureCallback());
            return;
        }
        finishOnMainThread();
    }

    private final void finishOnMainThread() {
        // Posted to the main thread because hiding the modal and finishing the activity are view
        // work, while callers here usually run on the IO executor.
        PoolProvider.postMainThreadTask(() -> finishViewActivity(this));
    }

    /**
     * Static bridge so CaptureCallback and lambdas can reach the private finish step.
     */
    public static final void requestFinish(ProactiveBugsModalPresenter presenter) {
        presenter.finishOnMainThread();
    }

    /**
     * The reference is re-read before each call, so a view cleared in between gets hideModal but
     * not finishActivity.
     */
    public static final void finishViewActivity(ProactiveBugsModalPresenter presenter) {
        Reference reference = presenter.view;
        ProactiveReportingView currentView;
        if (reference != null && (currentView = (ProactiveReportingView) reference.get()) != null) {
            currentView.hideModal();
        }
        Reference reference2 = presenter.view;
        ProactiveReportingView currentView2;
        if (reference2 != null && (currentView2 = (ProactiveReportingView) reference2.get()) != null) {
            currentView2.finishActivity();
        }
    }

    /**
     * Does nothing when the registered plugin is missing or is not a BugPlugin. markTriggersShown
     * passes 1 and markIgnored passes 0.
     */
    private final void setBugPluginState(int i) {
        Plugin xPlugin = InstabugCore.getXPlugin(BugPlugin.class);
        BugPlugin bugPlugin;
        if (xPlugin instanceof BugPlugin) {
            bugPlugin = (BugPlugin) xPlugin;
        } else {
            bugPlugin = null;
        }
        if (bugPlugin == null) {
            return;
        }
        bugPlugin.setState(i);
    }

    private final void notifySdkInvoked() {
        OnSdkInvokedCallback onSdkInvokedCallback = InstabugCore.getOnSdkInvokedCallback();
        if (onSdkInvokedCallback != null) {
            onSdkInvokedCallback.onSdkInvoked();
        }
    }

    private final void logEvent(String event) {
        IBGDiagnostics.logEvent(event);
    }

    /**
     * Runs on the IO executor. It logs the triggers event, stores the current time in epoch
     * milliseconds as the last modal time, and sets plugin state 1.
     */
    public static final void onTriggersShown(ProactiveBugsModalPresenter presenter) {
        presenter.logEvent(presenter.triggersKey);
        ReportingSettings.INSTANCE.setLastModalTime(System.currentTimeMillis());
        presenter.setBugPluginState(1);
    }

    public void markTriggersShown() {
        this.ioExecutor.execute(() -> onTriggersShown(this));
    }

    public static final void onIgnored(ProactiveBugsModalPresenter presenter) {
        presenter.logEvent(presenter.ignoredKey);
        presenter.setBugPluginState(0);
    }

    /**
     * Logging and the plugin reset are queued, but finishActivity runs at once on the calling
     * thread, so the activity may finish before onIgnored executes.
     */
    public void markIgnored() {
        this.ioExecutor.execute(() -> onIgnored(this));
        Reference reference = this.view;
        ProactiveReportingView currentView;
        if (reference != null && (currentView = (ProactiveReportingView) reference.get()) != null) {
            currentView.finishActivity();
        }
    }

    /**
     * Example: ("Force restarts", 42) with a live activity adds "Frustrating experience" and then
     * "Force restarts", and sets internal id 42. Without an activity the report is left alone and
     * only the capture-or-finish step runs.
     */
    public final void reportFrustratingExperience(String experienceType, long experienceId) {
        AppCompatActivity appCompatActivity = null;
        Reference reference = this.view;
        ProactiveReportingView currentView;
        if (reference != null && (currentView = (ProactiveReportingView) reference.get()) != null) {
            appCompatActivity = (AppCompatActivity) currentView.getViewContext();
        }
        if (appCompatActivity != null) {
            // The activity is attached before the current report is read for tagging.
            BugReportingSession.getInstance().attachActivity(appCompatActivity);
            ReportRecord report = BugReportingSession.getInstance().getCurrentReport();
            if (report != null) {
                // The fixed category is added first and experienceType second. Each step re-reads
                // the current report and skips if it is null.
                report.addCategory("Frustrating experience");
            }
            if (experienceType != null && (report = BugReportingSession.getInstance().getCurrentReport()) != null) {
                report.addCategory(experienceType);
            }
            ReportRecord currentReport = BugReportingSession.getInstance().getCurrentReport();
            if (currentReport != null) {
                currentReport.setInternalId(experienceId);
            }
        }
        // Runs whether or not an activity was found. When reached through onReported, this happens
        // on the IO executor.
        captureOrFinish();
    }

    /**
     * Inner callback bound to the enclosing presenter. Failure and success both close the modal
     * through requestFinish.
     */
    final class CaptureCallback extends ScreenshotCapturer implements ScreenshotCapturer.Callback {
        @Override
        public void onCaptureFailed(Throwable th) {
            requestFinish(ProactiveBugsModalPresenter.this);
        }

        @Override
        public void onCaptured(Uri uri) {
            ReportRecord report = BugReportingSession.getInstance().getCurrentReport();
            if (report != null) {
                // A null uri stores a null path instead of skipping the update.
                report.setScreenshotPath(uri != null ? uri.getPath() : null);
            }
            requestFinish(ProactiveBugsModalPresenter.this);
        }


        CaptureCallback() {
        }
    }

    /**
     * The SDK-invoked callback fires before tagging. A null experienceId becomes 0L.
     */
    public final void reportAndNotify(String experienceType, Long experienceId) {
        notifySdkInvoked();
        reportFrustratingExperience(experienceType, experienceId != null ? experienceId.longValue() : 0L);
    }

    public static final void reportInBackground(ProactiveBugsModalPresenter presenter, String experienceType, Long experienceId) {
        presenter.logEvent(presenter.reportedKey);
        presenter.reportAndNotify(experienceType, experienceId);
    }

    /**
     * Entry point for a report: on the IO executor it logs the reported event, then runs
     * reportAndNotify.
     */
    public void onReported(String experienceType, Long experienceId) {
        this.ioExecutor.execute(() -> reportInBackground(this, experienceType, experienceId));
    }

    /**
     * Returns the force-restarts resource id only for an exact "Force restarts" match. areEqual is
     * null-safe, so a null type returns null.
     */
    public Integer getForcedRestartValue(String experienceType) {
        if (Intrinsics.areEqual(experienceType, "Force restarts")) {
            return StringIds.force_restarts_value;
        }
        return null;
    }
}
