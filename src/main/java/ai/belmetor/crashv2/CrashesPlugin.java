/*
 * Drives crash reporting through the start, reconfigure and shutdown calls of a LifecyclePlugin.
 * Each call updates or reads the shared configurator and uses its effective enabled flag to decide
 * whether a CrashHandle should exist. It then creates the handle through handleFactory or closes
 * it, and fans the matching action object out to the delegates via cascadeToDelegates. The handle
 * field is the state the calls share. Failures are caught per delegate and per call, then logged
 * and reported to Diagnostics3 rather than thrown.
 */
package ai.belmetor.crashv2;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

import unnamed.ClassNameHelper;
import unnamed.ConfigProvider;
import unnamed.ConfigSnapshot;
import unnamed.CrashHandle;
import unnamed.CrashHandleFactory;
import unnamed.CrashReportingConfig;
import unnamed.Diagnostics3;
import unnamed.ErrorReporter2;
import unnamed.FeatureFlags4;
import unnamed.FileSourceFactory;
import unnamed.JvmFatalCrashDelegate;
import unnamed.LifecyclePlugin;
import kotlin.collections.CollectionsKt;
import unnamed.Log2;
import unnamed.LogSink2;
import unnamed.PluginDelegate;
import unnamed.PluginOptions;
import unnamed.TraceSection;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Plugin facade that cascades lifecycle calls to an ordered list of {@link PluginDelegate}s.
 *
 * <ol>
 *   <li>Builds the crash-handle through a {@link CrashHandleFactory} when crashes become
 *       effectively enabled, and closes it when they are disabled or shut down.</li>
 *   <li>Cascades each lifecycle method to every delegate in order.</li>
 *   <li>Catches per-delegate failures and reports them through {@link ErrorReporter2} /
 *       {@link Log2}, so a broken delegate never crashes the calling thread.</li>
 * </ol>
 */
public final class CrashesPlugin implements LifecyclePlugin {

    /**
     * Shared factory instance that the static create method forwards to.
     */
    public static final Factory2 Companion = new Factory2(null);

    /**
     * Null until crashes are first enabled. It is set by start or by an off-to-on reconfigure and
     * reset to null after disable or shutdown, and every delegate receives this same instance.
     */
    public CrashHandle handle;
    /**
     * Every cascade visits the delegates in this list's order.
     */
    public final List<PluginDelegate> delegates;
    public final LogSink2 logger;
    public final Diagnostics3 diagnostics;
    public final File storageDir;
    public final ConfigProvider configurator;

    /**
     * Factory passed in by the caller; {@code null} when none was given.
     */
    public final CrashHandleFactory customHandleFactory;

    /**
     * Factory in use: {@link #customHandleFactory}, or else a {@link FileSourceFactory}.
     */
    public final CrashHandleFactory handleFactory;

    /**
     * Applies the defaults for the arguments flagged in {@code defaultsMask}.
     */
    public CrashesPlugin(
        final List delegates,
        final LogSink2 logger,
        final Diagnostics3 diagnostics,
        final File storageDir,
        final ConfigProvider configurator,
        final CrashHandleFactory customHandleFactory,
        final int defaultsMask,
        final DefaultConstructorMarker marker
    ) {
        // Example: Factory2 passes mask 48, which is 0x10 plus 0x20, so both defaults apply.
        // configurator becomes a new FeatureFlags4, and customHandleFactory becomes null, which
        // makes handleFactory a FileSourceFactory over diagnostics.
        this(
            delegates,
            logger,
            diagnostics,
            storageDir,
            (defaultsMask & 0x10) != 0 ? new FeatureFlags4() : configurator,
            (defaultsMask & 0x20) != 0 ? null : customHandleFactory
        );
    }

    public CrashesPlugin(
        @NonNull final List<PluginDelegate> delegates,
        @NonNull final LogSink2 logger,
        @NonNull final Diagnostics3 diagnostics,
        @NonNull final File storageDir,
        @NonNull final ConfigProvider configurator,
        final CrashHandleFactory customHandleFactory
    ) {
        this.delegates = delegates;
        this.logger = logger;
        this.diagnostics = diagnostics;
        this.storageDir = storageDir;
        this.configurator = configurator;
        this.customHandleFactory = customHandleFactory;
        this.handleFactory = (customHandleFactory != null)
            ? customHandleFactory
            : new FileSourceFactory(diagnostics);
    }

    @NonNull
    public static LifecyclePlugin create(@NonNull final PluginOptions opts) {
        return Companion.createPlugin(opts);
    }

    // -------------------- lifecycle --------------------

    @Override
    public void start(@NonNull final ConfigSnapshot snapshot) {
        // The trace spans the whole call and is ended in the finally block, including on the early
        // return when crashes are disabled.
        final TraceSection trace = diagnostics.startTrace("phx-crashes-plugin-start");
        try {
            Throwable failure = null;
            try {
                // The snapshot is applied before the config is read, so the enabled check sees the
                // new values.
                configurator.update(snapshot);
                final boolean enabled = ((CrashReportingConfig) configurator.getConfig()).getEffectiveEnabled();
                if (!enabled) {
                    // When disabled at start, no handle is created, no delegate is started and
                    // nothing is logged; a later reconfigure that turns crashes on does that work.
                    return;
                }
                // A new handle under storageDir is created, and the same instance is passed to
                // every delegate.
                handle = handleFactory.create(storageDir);
                // Stage 1 is the value passed to ErrorReporter2 if a delegate fails during start.
                cascadeToDelegates(1, new StartAction(snapshot, handle));
                Log2.info(logger, "LCQ-CR", "crashes",
                    "Plugin started (effectiveEnabled=" + enabled + ")");
            } catch (final Throwable error) {
                // The failure is captured instead of thrown, so start returns normally; it is
                // logged and reported with stage 1 below.
                failure = error;
            }
            if (failure != null) {
                Log2.error(logger, "LCQ-CR", "crashes", "CrashesPlugin.start failed");
                ErrorReporter2.report(
                    diagnostics, failure, "crashes", "start", 1
                );
            }
        } finally {
            trace.end();
        }
    }

    @Override
    public void reconfigure(@NonNull final ConfigSnapshot snapshot) {
        Throwable failure = null;
        try {
            // The prior config must be read before update, or the on/off comparison below would
            // compare the new state with itself.
            final CrashReportingConfig prior = (CrashReportingConfig) configurator.getConfig();
            configurator.update(snapshot);
            final CrashReportingConfig next = (CrashReportingConfig) configurator.getConfig();
            // Example: enabled before and after pushes ReconfigureAction to the delegates, while
            // disabled before and after does nothing at all.
            if (prior.getEffectiveEnabled() == next.getEffectiveEnabled()) {
                // No toggle boundary — just push the new snapshot through.
                if (next.getEffectiveEnabled()) {
                    cascadeToDelegates(0, new ReconfigureAction(snapshot));
                }
            } else {
                // Only an on/off change is traced.
                final TraceSection trace = diagnostics.startTrace("phx-crashes-plugin-reconfigure");
                try {
                    if (next.getEffectiveEnabled()) {
                        // Off-to-on: a fresh handle is created and the delegates are started
                        // through EnableAction, which calls the same delegate start method as
                        // StartAction.
                        handle = handleFactory.create(storageDir);
                        cascadeToDelegates(1, new EnableAction(snapshot, handle));
                    } else {
                        // On-to-off: the delegates are shut down first, while the handle they were
                        // started with is still open, and only then is the handle closed and
                        // dropped.
                        cascadeToDelegates(0, DisableAction.INSTANCE);
                        if (handle != null) {
                            handle.close();
                        }
                        handle = null;
                    }
                } finally {
                    trace.end();
                }
                Log2.info(logger, "LCQ-CR", "crashes",
                    "Plugin reconfigured (effectiveEnabled=" + next.getEffectiveEnabled() + ")");
            }
        } catch (final Throwable error) {
            // A failure from update, the config casts or handle creation lands here and is
            // reported with stage 0.
            failure = error;
        }
        if (failure != null) {
            Log2.error(logger, "LCQ-CR", "crashes", "CrashesPlugin.reconfigure failed");
            ErrorReporter2.reportWithDefaults(
                diagnostics, failure, "crashes", "reconfigure", 0, 8, null
            );
        }
    }

    @Override
    public void shutdown() {
        // Shutdown drains every delegate regardless of the enabled gate.
        Throwable failure = null;
        try {
            // Delegates are shut down before the handle is closed, the same order as the disable
            // path in reconfigure.
            cascadeToDelegates(0, ShutdownAction.INSTANCE);
            if (handle != null) {
                handle.close();
            }
            // Clearing the field means a second shutdown finds no handle and only repeats the
            // delegate calls.
            handle = null;
            Log2.info(logger, "LCQ-CR", "crashes", "Plugin shut down");
        } catch (final Throwable error) {
            failure = error;
        }
        if (failure != null) {
            Log2.error(logger, "LCQ-CR", "crashes", "CrashesPlugin.shutdown failed");
            ErrorReporter2.reportWithDefaults(
                diagnostics, failure, "crashes", "shutdown", 0, 8, null
            );
        }
    }

    /**
     * Runs action once per delegate in list order. A throwable from one delegate is logged by
     * class name and reported with the given stage, and the loop then continues, so later
     * delegates still get the call. Stage is 1 from start and enable, and 0 from reconfigure,
     * disable and shutdown.
     */
    public final void cascadeToDelegates(
        final int stage,
        @NonNull final Function1 action
    ) {
        for (final PluginDelegate delegate : delegates) {
            Throwable failure = null;
            try {
                action.invoke(delegate);
            } catch (final Throwable error) {
                failure = error;
            }
            if (failure != null) {
                final String name = ClassNameHelper.kotlinClassOf(delegate.getClass()).getSimpleName();
                // Falls back to UnknownDelegate when no simple name is available; the log line
                // omits the throwable, which goes only to ErrorReporter2.
                final String safeName = (name != null) ? name : "UnknownDelegate";
                Log2.error(
                    logger, "LCQ-CR", "crashes",
                    "Delegate " + safeName + " failed"
                );
                ErrorReporter2.report(
                    diagnostics, failure, "crashes", "cascade", stage
                );
            }
        }
    }

    // -------------------- factory --------------------

    /**
     * Builds the plugin with its delegate list from the given options.
     */
    public static final class Factory2 {

        public Factory2() { }

        public Factory2(final DefaultConstructorMarker marker) {
            this();
        }

        @NonNull
        public final LifecyclePlugin createPlugin(@NonNull final PluginOptions opts) {
            // The list holds a single delegate, so every cascade reaches only
            // JvmFatalCrashDelegate.
            final List delegates = CollectionsKt.listOf(
                new JvmFatalCrashDelegate(
                    opts.getEnvironment(),
                    opts.getLogger(),
                    opts.getDiagnostics(),
                    opts.getSettings(),
                    null,
                    null,
                    48,
                    null
                )
            );
            // A null configurator and factory with mask 48 select the defaults applied in the mask
            // constructor.
            return new CrashesPlugin(
                delegates,
                opts.getLogger(),
                opts.getDiagnostics(),
                opts.getStorageDir(),
                null,
                null,
                48,
                null
            );
        }
    }
}
