/*
 * Keeps at most one crash recorder registered with a listener store while the crashes setting is
 * on, and removes it when the setting turns off or the delegate shuts down. start stores the crash
 * config and applies the current setting. reconfigure refreshes the config source and reapplies
 * the setting only once start has stored a config. shutdown unregisters the recorder. Each of
 * these three runs its work inside an outcome wrapper, and a thrown Throwable is logged and passed
 * to the crash reporter rather than propagated to the caller.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Crash delegate that engages a crash recorder while the crashes feature is enabled
 * and disengages it when the feature is disabled or the delegate shuts down.
 * Failures in any lifecycle call are logged and reported instead of being thrown.
 */
public final class JvmFatalCrashDelegate implements CrashDelegate {
    public static final Companion Companion = new Companion(null);
    private static final String LOG_TAG = "LCQ-CR";
    private static final String LOGGER_TYPE = "crashes";
    /**
     * Non-null only while a recorder is engaged; updateRecorder also checks it so that it does not
     * create a second recorder.
     */
    public Recorder recorder;
    /**
     * Null until start runs; reconfigure treats null as not yet started.
     */
    public CrashConfig config;
    public final Clock2 context;
    public final LogSink2 logger;
    public final Diagnostics3 crashReporter;
    public final Listener recorderStore;
    public final ConfigProvider configSource;
    public final Recorder.RecorderFactory recorderFactory;

    public JvmFatalCrashDelegate(Clock2 context, LogSink2 logger, Diagnostics3 crashReporter, Listener recorderStore,
            ConfigProvider configSource, Recorder.RecorderFactory recorderFactory, int defaultsMask,
            DefaultConstructorMarker marker) {
        // Mask bit 0x10 substitutes a default config provider, and bit 0x20 a default recorder
        // factory built from the context; for example, mask 0x30 replaces both and mask 0 keeps
        // the given arguments.
        this(context, logger, crashReporter, recorderStore,
                (defaultsMask & 0x10) != 0 ? new DefaultConfigProvider() : configSource,
                (defaultsMask & 0x20) != 0
                        ? new Recorder.DefaultRecorderFactory(context, new RecorderOptions())
                        : recorderFactory);
    }

    public JvmFatalCrashDelegate(Clock2 context, LogSink2 logger, Diagnostics3 crashReporter, Listener recorderStore,
            ConfigProvider configSource, Recorder.RecorderFactory recorderFactory) {
        this.context = context;
        this.logger = logger;
        this.crashReporter = crashReporter;
        this.recorderStore = recorderStore;
        this.configSource = configSource;
        this.recorderFactory = recorderFactory;
    }

    @Override
    public void reconfigure(ConfigSnapshot snapshot) {
        Object outcome;
        try {
            Outcome.Companion companion = Outcome.Companion;
            // The snapshot is applied even before start has run; only the recorder update is
            // skipped in that case.
            configSource.update(snapshot);
            CrashConfig current = this.config;
            if (current == null) {
                LogSinks.logNotice(this.logger, LOG_TAG, LOGGER_TYPE, "reconfigure before start \u2014 no-op");
            } else {
                // Reads the enabled flag from the freshly updated source, but keeps the config
                // that start stored.
                updateRecorder(((CrashesConfig) configSource.get()).isEnabled(), current);
            }
            outcome = Outcome.wrap(VoidValue.INSTANCE);
        } catch (Throwable t) {
            Outcome.Companion companion = Outcome.Companion;
            outcome = Outcome.wrap(OutcomeFailures.createFailure(t));
        }
        // Non-null only when the try block threw; the failure is logged and reported instead of
        // escaping.
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            LogSinks.logFailure(this.logger, LOG_TAG, LOGGER_TYPE, "JvmFatalCrashDelegate.reconfigure failed");
            CrashReporting.reportWithDefaults(this.crashReporter, error, LOGGER_TYPE, "reconfigure", 0, 8, null);
        }
    }

    @Override
    public void start(ConfigSnapshot snapshot, CrashConfig config) {
        Object outcome;
        try {
            Outcome.Companion companion = Outcome.Companion;
            configSource.update(snapshot);
            // Stored before updateRecorder, so a later reconfigure treats the delegate as started
            // even if engaging the recorder throws.
            this.config = config;
            boolean enabled = ((CrashesConfig) configSource.get()).isEnabled();
            updateRecorder(enabled, config);
            LogSinks.logInfo(this.logger, LOG_TAG, LOGGER_TYPE, "Delegate started (enabled=" + enabled + ")");
            outcome = Outcome.wrap(VoidValue.INSTANCE);
        } catch (Throwable t) {
            Outcome.Companion companion = Outcome.Companion;
            outcome = Outcome.wrap(OutcomeFailures.createFailure(t));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            LogSinks.logFailure(this.logger, LOG_TAG, LOGGER_TYPE, "JvmFatalCrashDelegate.start failed");
            CrashReporting.report(this.crashReporter, error, LOGGER_TYPE, "start", 1);
        }
    }

    /**
     * Creates and registers a recorder only when the setting is enabled and none is held, so
     * repeated enables change nothing; a disabled setting goes to stopRecorder.
     */
    public final void updateRecorder(boolean enabled, CrashConfig config) {
        if (enabled) {
            if (this.recorder == null) {
                Recorder engaged = recorderFactory.create(config);
                recorderStore.register(engaged);
                // Assigned only after register returns, so a failing register leaves the field
                // null and the next enable tries again.
                this.recorder = engaged;
                LogSinks.logInfo(logger, LOG_TAG, LOGGER_TYPE, "Recorder engaged");
            }
            return;
        }
        stopRecorder();
    }

    public final void stopRecorder() {
        Recorder current = this.recorder;
        if (current != null) {
            // Unregisters before clearing the field; if unregister throws, the field keeps the
            // recorder and a later call retries the removal.
            recorderStore.unregister(current);
            this.recorder = null;
            LogSinks.logInfo(logger, LOG_TAG, LOGGER_TYPE, "Recorder disengaged");
        }
    }

    @Override
    public void shutdown() {
        Object outcome;
        try {
            Outcome.Companion companion = Outcome.Companion;
            // The stored config is not cleared, so a reconfigure after shutdown with the setting
            // on engages a new recorder.
            stopRecorder();
            LogSinks.logInfo(this.logger, LOG_TAG, LOGGER_TYPE, "Delegate shutdown");
            outcome = Outcome.wrap(VoidValue.INSTANCE);
        } catch (Throwable t) {
            Outcome.Companion companion = Outcome.Companion;
            outcome = Outcome.wrap(OutcomeFailures.createFailure(t));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            LogSinks.logFailure(this.logger, LOG_TAG, LOGGER_TYPE, "JvmFatalCrashDelegate.shutdown failed");
            CrashReporting.reportWithDefaults(crashReporter, error, LOGGER_TYPE, "shutdown", 0, 8, null);
        }
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
