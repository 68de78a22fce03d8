/*
 * Keeps per-session replay counters and error tags in one in-memory SRAnalytics and writes them
 * through the DataStore after each change. initialize creates the record, shutdown clears it, and
 * every recording call in between edits it through update, which does nothing while no record
 * exists. Events and log entries are filtered by the 160 mask, then counted, then passed through
 * the 0x80 branch in recordIf, and finally flushed. Calls made before initialize or after shutdown
 * change nothing and write nothing.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.screenshot.analytics.AnalyticsEvent;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;
import ai.belmetor.library.sessionreplay.model.SRLogEntry;
import ai.belmetor.library.util.extenstions.StringExtKt;

import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class SessionLogController implements LogController {

    private final DataStore dataWriter;
    private final SessionReplayConfigurations config;

    /**
     * This is null before initialize and after shutdown. Every read checks for null, so late
     * callbacks are ignored instead of failing.
     */
    private SRAnalytics currentSession = null;

    public SessionLogController(DataStore dataWriter, SessionReplayConfigurations config) {
        this.dataWriter = dataWriter;
        this.config = config;
    }

    /**
     * Tests only bit 0x80. For 130 (0x82), 130 & 0x80 is 128, so the result is true. For 32 it is
     * 0, so the result is false.
     */
    private boolean isFlagBitSet(int flag) {
        return (flag & 0x80) > 0;
    }

    // Flag groups this controller records
    private int getDefaultMask() {
        // 160 is 0x80 | 0x20, so a flag passes isMaskEnabled if it carries either of those bits.
        return 160;
    }

    /**
     * Returns the deepest MonitoringException in the cause chain. If none lies below, it returns
     * error itself when error is one, and null otherwise. For the chain A(Monitoring) -> B ->
     * C(Monitoring), it returns C.
     */
    private MonitoringException findMonitoringCause( final Throwable error) {
        Throwable rootCause = error;
        Throwable cause = rootCause.getCause();

        while (cause != null) {
            if (cause instanceof MonitoringException) {
                rootCause = cause;
            }

            cause = cause.getCause();

        }

        if (rootCause instanceof MonitoringException) {
            return (MonitoringException) rootCause;
        }

        return null;
    }


    private boolean isMaskEnabled(int flag) {
        return (getDefaultMask() & flag) > 0;
    }

    @Override
    public void initialize(String sessionId) {
        StringExtKt.logDWithThreadName("[Monitoring] Initializing logging controller", "BELMETOR-SR");

        SRAnalytics analytics = new SRAnalytics(sessionId, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, false, null, false, null, null, 16382, null);

        // Quality and capturing mode are set only when repro screenshots are enabled. Otherwise
        // they keep whatever the constructor gave them.
        if (config.isReproScreenshotsEnabled()) {
            analytics.setScreenshotQuality(config.getEffectiveStepsMode());
            analytics.setCapturingMode(config.getEffectiveScreenshotsMode());
        }

        currentSession = analytics;

    }


    @Override
    public void onNewEvent(AnalyticsEvent event) {
        if (event instanceof AnalyticsEvent.CaptureErrorEvent) {

            // A capture error is recorded only while repro screenshots are available and a session
            // exists. Its message is added to the error set, skipped if that set is null, and the
            // record is then flushed.
            SRAnalytics session = config.isReproScreenshotsAvailable() ? currentSession : null;

            if (session != null) {
                Set<String> errors = session.getErrors();

                if (errors != null) {
                    errors.add(((AnalyticsEvent.CaptureErrorEvent) event).getMessage());

                    if (currentSession != null) {
                        SRAnalytics analytics = SRAnalytics.copyWithDefaults(currentSession, null, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, false, null, false, null, null, 16383, null);

                        if (analytics != null) {
                            dataWriter.flush(analytics);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void shutdown() {
        StringExtKt.logDWithThreadName("[Monitoring] Shutting down logging controller", "BELMETOR-SR");
        // After this, update and the flush checks see null, so later calls record and write
        // nothing until initialize runs again.
        currentSession = null;
    }


    /**
     * Counts one entry according to its log type. Any type other than the four listed leaves every
     * counter unchanged.
     */
    private void recordLog(SRLogEntry entry) {
        update(srAnalytics -> {
            switch (entry.getLogType()) {
                case "NETWORK_LOG":
                    srAnalytics.setNetworkLogsCount(srAnalytics.getNetworkLogsCount() + (long) 1);
                    break;

                case "USER_STEP":
                    srAnalytics.setUserStepsCount(srAnalytics.getUserStepsCount() + (long) 1);
                    break;

                case "SCREENSHOT":
                    srAnalytics.setScreenshotsMetadataCount(srAnalytics.getScreenshotsMetadataCount() + (long) 1);
                    break;

                case "IBG_LOG":
                    srAnalytics.setIbgLogsCount(srAnalytics.getIbgLogsCount() + (long) 1);
                    break;

            }

            return Unit.INSTANCE;
        });
    }


    // Applies the flag-specific update; only flags carrying the 0x80 bit are recorded
    private void recordIf(int flag, Function1<SRAnalytics, Unit> action) {
        if (!isFlagBitSet(flag)) {
            return;
        }

        update(srAnalytics -> {
            // Only 129, 130 and 131 change anything. 129 marks an aggregate storage violation, 130
            // runs the caller's action, and 131 adds a sampling drop. Other 0x80 flags, such as
            // 128, pass the bit check but do nothing.
            switch (flag) {
                case 129:
                    srAnalytics.setAggregateStorageViolation(true);
                    break;

                case 130:
                    action.invoke(srAnalytics);
                    break;

                case 131:
                    srAnalytics.setSamplingDrops(srAnalytics.getSamplingDrops() + (long) 1);
                    break;
            }

            return Unit.INSTANCE;
        });
    }


    private void update(Function1<SRAnalytics, Unit> action) {
        // Reads the field once so that the null check and the action use the same record.
        SRAnalytics session = currentSession;
        if (session != null) {
            action.invoke(session);
        }
    }


    /**
     * The steps run in this order: mask check, one screenshot count for every accepted flag, the
     * flag-specific branch, then a flush. Flag 32 passes the mask but not the 0x80 check, so it
     * only raises the screenshot count. Flag 1 is dropped entirely.
     */
    @Override
    public void recordEvent(int flag) {
        if (!isMaskEnabled(flag)) {
            return;
        }

        update(IncrementStepCountAction.INSTANCE);
        // For flag 130, this adds one screenshot storage violation drop through
        // IncrementEventCountAction.
        recordIf(flag, IncrementEventCountAction.INSTANCE);

        SRAnalytics session = currentSession;

        if (session != null) {
            SRAnalytics analytics = SRAnalytics.copyWithDefaults(session, null, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, false, null, false, null, null, 16383, null);
            if (analytics != null) {
                dataWriter.flush(analytics);
            }
        }

    }

    @Override
    public void recordError(Throwable error) {
        if (error != null) {
            // Only a MonitoringException's category becomes an error tag, but the record is
            // flushed for any non-null error.
            final MonitoringException  e = findMonitoringCause(error);

            if (e!=null){
                update(srAnalytics -> {
                    srAnalytics.getErrors().add(e.getCategory());
                    return Unit.INSTANCE;
                });
            }

            SRAnalytics session = currentSession;
            if (session != null) {
                SRAnalytics analytics = SRAnalytics.copyWithDefaults(session, null, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, false, null, false, null, null, 16383, null);

                if (analytics != null) {
                    dataWriter.flush(analytics);
                }
            }
        }
    }

    @Override
    public void onLogEntry(SRLogEntry entry, int flag) {
        if (!isMaskEnabled(flag)){
            return;
        }
        recordLog(entry);
        // For flag 130, this adds one session storage violation drop. The entry itself has already
        // been counted by log type.
        recordIf(flag, IncrementLogCountAction.INSTANCE);

        SRAnalytics session = currentSession ;

        if (session != null) {
            SRAnalytics analytics = SRAnalytics.copyWithDefaults(session, null, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, false, null, false, null, null, 16383, null);
            if (analytics != null) {
                dataWriter.flush(analytics);
            }
        }
    }

    @Override
    public void addTags(MonitoringFeatureCodes featureCodes) {
        // Feature codes go into the same set as error categories and capture messages.
        update(srAnalytics -> {
            srAnalytics.getErrors().addAll(featureCodes.getFeatureCodes());
            return Unit.INSTANCE;
        });

        SRAnalytics session = currentSession ;
        if (session != null) {
            SRAnalytics analytics = SRAnalytics.copyWithDefaults(session, null, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, false, null, false, null, null, 16383, null);
            if (analytics != null) {
                dataWriter.flush(analytics);
            }

        }
    }

}
