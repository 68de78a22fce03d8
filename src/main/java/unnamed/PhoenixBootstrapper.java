/*
 * Builds the SDK runtime hub and runs three start-up phases on it in order: assemble, recover,
 * boot. The hub is created first from the runtime's log sink and is returned in every outcome;
 * assembly produces an AssemblyResult whose recoverables and bootables feed the later two phases.
 * Each phase has its own telemetry span nested within a total cold-start span. Factory2 wires the
 * phase objects from one shared SdkContext.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Phoenix implementation of {@link Bootstrapper}.
 *
 * <p>The three boot phases (assemble, recover, boot) each run inside a
 * trace span and individually catch their own exceptions; failures
 * are logged and reported but do not abort the boot.
 */
public final class PhoenixBootstrapper implements Bootstrapper {

    /**
     * Shared factory instance; the marker constructor lets it be built the same way as the no-arg
     * one.
     */
    public static final Factory2 FACTORY = new Factory2(null);

    public final SdkContext context;
    public final SdkBootstrap assembler;
    public final Recoverer recoverer;
    public final Booter booter;

    public PhoenixBootstrapper(
            SdkContext context,
            SdkBootstrap assembler,
            Recoverer recoverer,
            Booter booter) {
        this.context = context;
        this.assembler = assembler;
        this.recoverer = recoverer;
        this.booter = booter;
    }

    @Override
    public RuntimeHub bootstrap() {
        SdkRuntime runtime = context.getRuntime();
        LogSink logSink = runtime.getLogSink();
        // The hub exists before any phase runs, so a failing phase still leaves a hub to return.
        RuntimeHub hub = new RuntimeHub(logSink);

        Log2.debug(logSink, "LCQ-Core", "runtime",
                "Phoenix architecture selected — bootstrapping (sdkVersion=19.10.0)");

        // The total span covers all phases and ends in the outer finally, including on the early
        // return after a failed assembly.
        TraceSection totalTrace = runtime.getTelemetry().beginSpan("phx-coldstart-total");
        try {
            // ── 1. Assemble ───────────────────────────────────────────
            //  The assembly result feeds the recover and boot phases.
            AssemblyResult connected;
            try {
                // Starting the span inside the try means a failure to begin it is caught and
                // reported like an assembly failure.
                TraceSection assembleTrace = runtime.getTelemetry().beginSpan("phx-coldstart-assemble");
                try {
                    // connected is definitely assigned after this block because the catch returns;
                    // recover and boot both rely on it.
                    connected = assembler.assemble(hub);
                } finally {
                    assembleTrace.end();
                }
            } catch (Throwable t) {
                // Catching Throwable means errors as well as exceptions are logged and reported
                // here instead of escaping bootstrap.
                Log2.error(logSink, "LCQ-Core", "runtime", "Phoenix assembly failed", t);
                ErrorReporter2.report(runtime.getTelemetry(), t, "runtime", "assemble", 1);
                // Recover and boot are skipped; the hub is still returned.
                return hub;
            }

            // ── 2. Recover ────────────────────────────────────────────
            try {
                TraceSection recoverTrace = runtime.getTelemetry().beginSpan("phx-coldstart-recover");
                try {
                    // Recovery runs before boot and receives only the recoverables from the
                    // assembly result.
                    recoverer.recover(hub, connected.getRecoverables());
                } finally {
                    recoverTrace.end();
                }
            } catch (Throwable t) {
                Log2.error(logSink, "LCQ-Core", "runtime", "Phoenix recovery failed", t);
                ErrorReporter2.report(runtime.getTelemetry(), t, "runtime", "recover", 1);
                // Boot still runs after a failed recovery.
            }

            // ── 3. Boot ───────────────────────────────────────────────
            try {
                TraceSection bootTrace = runtime.getTelemetry().beginSpan("phx-coldstart-boot");
                try {
                    // Boot gets the bootables from the same assembly result whether or not
                    // recovery succeeded.
                    booter.boot(hub, connected.getBootables());
                } finally {
                    bootTrace.end();
                }
            } catch (Throwable t) {
                Log2.error(logSink, "LCQ-Core", "runtime", "Phoenix boot failed", t);
                ErrorReporter2.report(runtime.getTelemetry(), t, "runtime", "boot", 1);
            }

            return hub;
        } finally {
            totalTrace.end();
        }
    }

    /**
     * Factory for {@link PhoenixBootstrapper}.
     */
    public static final class Factory2 {

        public Factory2() { }

        public Factory2(DefaultConstructorMarker marker) {
            this();
        }

        public PhoenixBootstrapper create(
                SdkContext context,
                Hub.HubCreator hubCreator,
                ProcessorLifecycle.Builder processorLifecycleBuilder,
                SdkConfig.Builder configBuilder,
                HttpSender.Builder httpSenderBuilder,
                Function0 producer) {
            // Each phase object receives the same context, and the assembler also takes the
            // builders and producer passed in.
            return new PhoenixBootstrapper(
                    context,
                    new SdkBootstrap(
                            context,
                            hubCreator,
                            processorLifecycleBuilder,
                            configBuilder,
                            httpSenderBuilder,
                            producer),
                    new Recoverer(context),
                    new Booter(context));
        }
    }
}
