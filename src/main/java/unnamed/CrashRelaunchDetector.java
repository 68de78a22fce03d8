/*
 * detect first refreshes the ForceRestartsConfig gate from the context's snapshot when one is
 * present, and stops if the gate is off or there is no exit event. It then narrows the process
 * records since the exit timestamp to those of kind 10 with a positive pid and a timestamp
 * strictly after the exit. It sorts them with TimestampComparator and takes the first whose pid
 * matches the exit's pid. A match that passes isRestartReason still ends in a warning and a
 * reported IllegalStateException about missing CurrentProcessInfo. Every path shown returns
 * EMPTY_RESULT.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Attributes a force-restart record to the last exit. Only reasons 100 and
 * 125 count as restart triggers; every other outcome returns
 * {@link #EMPTY_RESULT}.
 */
public final class CrashRelaunchDetector implements CrashDetector {

    public static final Companion Companion = new Companion(null);

    /**
     * The single shared result returned on every rejection path, so callers receive the same
     * instance each time.
     */
    public static final DetectionResult EMPTY_RESULT = new DetectionResult(null, EmptyCollections.list());

    /**
     * Source of process records.
     */
    public final ProcessRecordSource processSource;

    public final LogSink2 logger;

    /**
     * Diagnostic sink for unattributable scenarios.
     */
    public final Diagnostics3 errorSink;

    /**
     * Live source of the {@link ForceRestartsConfig} gate.
     */
    public final ConfigProvider gateProvider;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Kotlin default-argument bridge: when bit 8 of i is set, the passed gateProvider is replaced
     * by a new DefaultGateProvider.
     */
    public CrashRelaunchDetector(ProcessRecordSource processSource, LogSink2 logger, Diagnostics3 errorSink, ConfigProvider gateProvider, int i, DefaultConstructorMarker marker) {
        this(processSource, logger, errorSink, (i & 8) != 0 ? new DefaultGateProvider() : gateProvider);
    }

    public CrashRelaunchDetector(ProcessRecordSource processSource, LogSink2 logger, Diagnostics3 errorSink, ConfigProvider gateProvider) {
        this.processSource = processSource;
        this.logger = logger;
        this.errorSink = errorSink;
        this.gateProvider = gateProvider;
    }

    @Override
    public DetectionResult detect(DetectionContext context) {
        // A snapshot carried in the context updates the gate before it is read, so a newly
        // delivered config takes effect on this same call.
        ConfigSnapshot it = context.configSnapshot();
        if (it != null) {
            this.gateProvider.update(it);
        }
        // current() is cast to ForceRestartsConfig, so a provider holding another type throws
        // ClassCastException here.
        if (!((ForceRestartsConfig) this.gateProvider.current()).getEnabled()) {
            Log2.debug(this.logger, "LCQ-CR", "crashes", "Force restarts gate disabled");
            return EMPTY_RESULT;
        }
        ExitEvent exit = context.exitEvent();
        if (exit == null) {
            return EMPTY_RESULT;
        }
        Iterable records = this.processSource.recordsSince(exit.timestamp());
        ArrayList matchingKind = new ArrayList();
        for (Object element : records) {
            // The three passes filter by kind 10, then pid above 0, then a timestamp strictly
            // after the exit. A record at exactly the exit timestamp is dropped whatever
            // recordsSince includes.
            if (((ProcessRecord) element).kind() == 10) {
                matchingKind.add(element);
            }
        }
        ArrayList withPid = new ArrayList();
        for (int index = 0; index < matchingKind.size(); index++) {
            Object element = matchingKind.get(index);
            if (((ProcessRecord) element).pid() > 0) {
                withPid.add(element);
            }
        }
        Collection afterExit = new ArrayList();
        for (int index = 0; index < withPid.size(); index++) {
            Object element = withPid.get(index);
            if (((ProcessRecord) element).timestamp() > exit.timestamp()) {
                afterExit.add(element);
            }
        }
        // The loop below takes the first record in this order whose pid equals the exit's pid, and
        // stops there.
        List sorted = Sorting.sortedWith(afterExit, new TimestampComparator());
        ProcessRecord attributable = null;
        Iterator iterator = sorted.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object element = iterator.next();
            if (((ProcessRecord) element).pid() == exit.pid()) {
                attributable = (ProcessRecord) element;
                break;
            }
        }
        ProcessRecord record = attributable;
        if (record == null) {
            Log2.debug(this.logger, "LCQ-CR", "crashes", "No attributable force-restart record");
            return EMPTY_RESULT;
        }
        // Counts every other sorted candidate, not only those with a different pid. For example,
        // three candidates with one match log "Dropped 2".
        int dropped = sorted.size() - 1;
        if (dropped > 0) {
            Log2.debug(this.logger, "LCQ-CR", "crashes", "Dropped " + dropped + " unattributed force-restart record(s)");
        }
        exit.id();
        // Passes null for the current process; isRestartReason's result depends only on the
        // record's reason.
        if (!isRestartReason(record, null)) {
            Log2.debug(this.logger, "LCQ-CR", "crashes", "FG-recency gate rejected pid=" + record.pid() + " ts=" + record.timestamp());
            return EMPTY_RESULT;
        }
        context.currentProcess();
        // Reached only when the record passes the reason check. The code logs a warning, reports
        // an IllegalStateException to errorSink and returns the empty result.
        Log2.warn(this.logger, "LCQ-CR", "crashes", "CurrentProcessInfo missing; cannot validate relaunch window");
        ErrorReporter2.reportDefault(this.errorSink, (Throwable) new IllegalStateException("CurrentProcessInfo missing"), "crashes", "detect", 0, 8, (Object) null);
        return EMPTY_RESULT;
    }

    /**
     * The currentProcess argument is ignored.
     */
    public final boolean isRestartReason(ProcessRecord record, CurrentProcessInfo currentProcess) {
        return record.reason() == 100 || record.reason() == 125;
    }
}
