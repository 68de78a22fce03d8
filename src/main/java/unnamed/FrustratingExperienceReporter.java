/*
 * Receives frustrating-experience events, hands each one to an IO pool task, and dispatches it by
 * type. A detected event schedules a report dialog after the detection gap if the modal cooldown
 * has passed. Otherwise, when backend availability is reported, the event is held as
 * pendingDetected until a config update finds the cooldown passed. A synced event puts its
 * external id on the current report when the internal ids match. Otherwise it hands the id to
 * ExternalIdStore, and ids the store does not apply wait in syncedIds until a saved-report event
 * for the same internal id arrives.
 */
package unnamed;

import ai.belmetor.bug.proactivereporting.ui.ProactiveReportingDialogActivity;
import ai.belmetor.library.PresentationManager;
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEvent;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.TimeUtils;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class FrustratingExperienceReporter implements FrustratingExperienceEventListener {

    public final ProactiveReportingConfigProvider config;
    /**
     * Only the latest deferred detection is kept; a newer one overwrites it.
     */
    public FrustratingExperienceEvent.Detected pendingDetected;
    /**
     * Maps an internal id to the external id that ExternalIdStore did not apply, in insertion
     * order.
     */
    public final Map syncedIds = new LinkedHashMap();

    public FrustratingExperienceReporter(ProactiveReportingConfigProvider config) {
        super();
        this.config = config;
    }

    /**
     * Event types other than the four checked here are ignored.
     */
    public static final void dispatchEvent(FrustratingExperienceEvent event, FrustratingExperienceReporter reporter) {
        if (event instanceof FrustratingExperienceEvent.Detected) {
            reporter.onDetected((FrustratingExperienceEvent.Detected) event);
            return;
        }

        if (event instanceof FrustratingExperienceEvent.Synced) {
            reporter.onSynced((FrustratingExperienceEvent.Synced) event);
            return;
        }

        if (event instanceof FrustratingExperienceEvent.BugReportSaved) {
            reporter.onBugReportSaved((FrustratingExperienceEvent.BugReportSaved) event);
            return;
        }

        if (event instanceof FrustratingExperienceEvent.ConfigUpdated) {
            reporter.flushPending();
        }
    }

    public static final void showReportPrompt(final FrustratingExperienceEvent.Detected event) {
        PresentationManager.getInstance().show(() -> launchReportDialog(event));
    }

    /**
     * Does nothing when no activity is current; otherwise starts the dialog activity with the
     * event's type and internal id.
     */
    public static final void launchReportDialog(FrustratingExperienceEvent.Detected event) {
        Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.startActivity(ProactiveReportingDialogActivity.companion.createIntent(activity, event.getType(), event.getInternalId()));
        }
    }

    @Override
    public void onEvent(final FrustratingExperienceEvent event) {
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(event, FrustratingExperienceReporter.this);
            }
        });
    }

    public final void flushPending() {
        FrustratingExperienceEvent.Detected detected = this.pendingDetected;
        // The pending event is cleared only once a dialog has been scheduled for it.
        if (detected != null && isCooldownPassed()) {
            scheduleDialog(detected);
            this.pendingDetected = null;
        }
    }

    public final void onBugReportSaved(FrustratingExperienceEvent.BugReportSaved event) {
        if (this.syncedIds.containsKey(event.getInternalId())) {
            String externalId = (String) this.syncedIds.get(event.getInternalId());
            // A null stored id leaves the entry in place; a non-null id is applied, removed and
            // followed by a sync job start.
            if (externalId != null) {
                ExternalIdStore.getInstance().setExternalId(event.getInternalId(), externalId);
                this.syncedIds.remove(event.getInternalId());
                ReportSyncJob.Companion.getInstance().start();
            }
        }
    }

    public final void onDetected(FrustratingExperienceEvent.Detected event) {
        if (isCooldownPassed()) {
            scheduleDialog(event);
        } else if (this.config.getProactiveReportingBEAvailability()) {
            this.pendingDetected = event;
        }
    }

    public final void onSynced(FrustratingExperienceEvent.Synced event) {
        if (event.getExternalId() != null) {
            // When the current report matches, the id goes onto that report only; nothing is
            // stored and no sync job starts.
            if (BugReportingSession.getInstance().getCurrentReport() != null) {
                ReportRecord session = BugReportingSession.getInstance().getCurrentReport();

                if (session != null && session.getInternalId() == event.getInternalId()) {
                    ReportRecord currentSession = BugReportingSession.getInstance().getCurrentReport();
                    if (currentSession == null) {
                        return;
                    }
                    currentSession.setExternalId(event.getExternalId());
                    return;
                }
            }

            boolean applied = ExternalIdStore.getInstance().setExternalId(event.getInternalId(), event.getExternalId());
            if (!applied) {
                this.syncedIds.put(event.getInternalId(), event.getExternalId());
            } else {
                ReportSyncJob.Companion.getInstance().start();
            }
        }
    }

    public final void scheduleDialog(final FrustratingExperienceEvent.Detected event) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showReportPrompt(event);
            }
        };

        // The delay runs from scheduling; when it ends, the prompt is handed to the presentation
        // manager.
        long delay = this.config.getDetectionGap();
        // The detection gap is in seconds, e.g. 5 becomes 5000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis(delay);
        PoolProvider.postDelayedTask(runnable, delayMillis);
    }

    /**
     * Requires the feature to be enabled and the modals gap, converted from seconds to
     * milliseconds, to have passed since the last modal.
     */
    public final boolean isCooldownPassed() {
        return this.config.isEnabled()
                && TimeUtils.hasXHoursPassed(this.config.getLastModalTime(), TimeUnit.SECONDS.toMillis(this.config.getModalsGap()));
    }
}
