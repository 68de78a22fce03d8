/*
 * Gathers crash evidence through an ordered list of detectors and reduces their findings to one
 * selected attributed report plus a list of everything else. detect first refreshes the shared
 * configurator from the context's snapshot and checks the enabled gate and ledger pid. It then
 * runs each detector, ranks the attributed reports with a composed key, and moves all non-selected
 * reports into the unattributed list. The companion decides which detectors exist by API level,
 * and cleanup walks the same list, touching only CleanableDetector instances.
 */
package ai.belmetor.crashv2.postmortem;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import unnamed.ActivityManagerSource;
import unnamed.AnrDetector;
import unnamed.BaseReport;
import unnamed.ClassNameHelper;
import unnamed.CleanableDetector;
import unnamed.CollectionUtils2;
import kotlin.collections.SetsKt;
import unnamed.ComparatorUtils;
import unnamed.ConfigProvider;
import unnamed.ConfigSnapshot;
import unnamed.CrashClaim;
import unnamed.CrashDetector;
import unnamed.CrashRelaunchDetector;
import unnamed.CrashReportingConfig;
import unnamed.CrashType;
import unnamed.DetectionContext;
import unnamed.DetectionResult;
import unnamed.Diagnostics3;
import unnamed.EmptyLists;
import unnamed.ErrorReporter2;
import unnamed.ExitInfoReader;
import unnamed.FeatureFlags4;
import unnamed.FileSourceFactory;
import unnamed.CrashRecordStore;
import unnamed.JvmCrashDetector;
import kotlin.collections.CollectionsKt;
import unnamed.Log2;
import unnamed.LogSink2;
import unnamed.PostmortemAgent;
import unnamed.PostmortemResult;
import unnamed.ProcessLedger;
import unnamed.SystemActivityManagerSource;
import unnamed.TraceSection;
import unnamed.UnreachableBranch;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * Default {@link PostmortemAgent}.
 *
 * <p>Detection orchestration:
 * <ol>
 *   <li>Short-circuit to an empty {@link PostmortemResult} if crashes are not effectively
 *       enabled, no {@link ProcessLedger} is present, or its pid is &le; 0 (malformed).</li>
 *   <li>Run each configured {@link CrashDetector} in order, catching per-detector failures so
 *       one bad detector does not block the others.</li>
 *   <li>Pick one attributed report by crash-type precedence, ties broken by reported time.</li>
 *   <li>Return the other attributed reports together with all unattributed events.</li>
 * </ol>
 *
 * <p>{@link #cleanup} is best-effort: failures are logged and reported, but the call returns
 * normally and the artifacts persist for re-detection.
 */
public final class DefaultProcessPostmortemAgent implements PostmortemAgent {

    private static final int PRECEDENCE_ANR = 2;
    private static final int PRECEDENCE_CAUGHT_EXCEPTIONS = 0;
    private static final int PRECEDENCE_FORCE_RESTART = 1;
    private static final int PRECEDENCE_JVM = 3;
    private static final String TAG = "DefaultProcessPostmortemAgent";
    public static final Companion Companion = new Companion(null);

    /**
     * This list is run in order, and that order also fixes the order of unattributed events and
     * demoted reports in the result.
     */
    private final List<CrashDetector> detectors;
    private final LogSink2 logger;
    private final Diagnostics3 diagnostics;
    /**
     * Holds the crash config that detect updates from each snapshot; it is read after the update,
     * so a snapshot that turns crashes off takes effect in the same call.
     */
    private final ConfigProvider masterConfigurator;

    /**
     * Applies the default configurator when flagged in {@code defaultsMask}.
     */
    public DefaultProcessPostmortemAgent(
        final List detectors,
        final LogSink2 logger,
        final Diagnostics3 diagnostics,
        final ConfigProvider masterConfigurator,
        final int defaultsMask,
        final DefaultConstructorMarker marker
    ) {
        // Bit 8 of defaultsMask replaces the passed configurator with a new FeatureFlags4; agents
        // built by Companion.create pass 8 with null, so they get that default.
        this(detectors, logger, diagnostics, (defaultsMask & 8) != 0 ? new FeatureFlags4() : masterConfigurator);
    }

    public DefaultProcessPostmortemAgent(
        @NonNull final List<? extends CrashDetector> detectors,
        @NonNull final LogSink2 logger,
        @NonNull final Diagnostics3 diagnostics,
        @NonNull final ConfigProvider masterConfigurator
    ) {
        // The list is stored by reference and only iterated by this class.
        this.detectors = (List<CrashDetector>) detectors;
        this.logger = logger;
        this.diagnostics = diagnostics;
        this.masterConfigurator = masterConfigurator;
    }

    @NonNull
    public static PostmortemAgent create(
        @NonNull final Context context,
        @NonNull final File storageDir,
        @NonNull final LogSink2 logger,
        @NonNull final Diagnostics3 diagnostics
    ) {
        return Companion.create(context, storageDir, logger, diagnostics);
    }

    public static final class Companion {

        public Companion() { }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds the detector list: {@link JvmCrashDetector} always, plus {@link AnrDetector}
         * and {@link CrashRelaunchDetector} on API 30+ when an activity-manager source is given.
         */
        @NonNull
        public final List buildDetectors(
            @Nullable final ActivityManagerSource activityManagerSource,
            @NonNull final CrashRecordStore sink,
            @NonNull final LogSink2 logger,
            @NonNull final Diagnostics3 diagnostics
        ) {
            // This is a Kotlin list builder, and build returns a read-only list, so the order set
            // here is final: JVM detector first, then ANR, then relaunch.
            final List list = CollectionsKt.createListBuilder();
            list.add(new JvmCrashDetector(sink, logger, null, 4, null));
            // Example: on API 29 the list holds only the JvmCrashDetector; on API 30 with a source
            // it holds three detectors, the last two sharing one ExitInfoReader.
            if (Build.VERSION.SDK_INT >= 30 && activityManagerSource != null) {
                final ExitInfoReader wrapper = new ExitInfoReader(activityManagerSource);
                list.add(new AnrDetector(wrapper, logger, null, 4, null));
                list.add(new CrashRelaunchDetector(wrapper, logger, diagnostics, null, 8, null));
            }
            return CollectionsKt.build(list);
        }

        /**
         * Production factory that wires the default detector list for this process.
         */
        @NonNull
        public final PostmortemAgent create(
            @NonNull final Context context,
            @NonNull final File storageDir,
            @NonNull final LogSink2 logger,
            @NonNull final Diagnostics3 diagnostics
        ) {
            SystemActivityManagerSource managerSource = null;
            if (Build.VERSION.SDK_INT >= 30) {
                final Object systemService = context.getSystemService("activity");
                // A service that is not an ActivityManager, including null, leaves managerSource
                // null, which drops the ANR and relaunch detectors even on API 30 and above.
                final ActivityManager activityManager = (systemService instanceof ActivityManager) ? (ActivityManager) systemService : null;
                if (activityManager != null) {
                    managerSource = new SystemActivityManagerSource(activityManager);
                }
            }
            // The crash record store is built by a FileSourceFactory over storageDir and is handed
            // only to JvmCrashDetector.
            final List list = buildDetectors(
                managerSource, new FileSourceFactory(diagnostics).createForFile(storageDir), logger, diagnostics
            );
            // Mask 8 with a null configurator selects the default FeatureFlags4 through the mask
            // constructor.
            return new DefaultProcessPostmortemAgent(list, logger, diagnostics, null, 8, null);
        }
    }

    @Override
    @NonNull
    public PostmortemResult detect(@NonNull final DetectionContext ctx) {
        // The trace is ended in the finally block on every path, including the early empty results
        // and the top-level failure.
        final TraceSection trace = diagnostics.startTrace("phx-crashes-postmortem");
        try {
            PostmortemResult outcome = null;
            Throwable failure = null;
            try {
                final ConfigSnapshot snapshot = ctx.getSnapshot();
                // Without a snapshot the configurator keeps its earlier state, so the gate below
                // uses the last applied update.
                if (snapshot != null) {
                    masterConfigurator.update(snapshot);
                }

                // When crashes are disabled, outstanding artifacts are cleaned up.
                if (!((CrashReportingConfig) masterConfigurator.getConfig()).getEffectiveEnabled()) {
                    Log2.debug(
                        logger, "LCQ-CR", "crashes",
                        "crashes.enabled master gate disabled"
                    );
                    // Cleanup runs before the empty result is returned, and it catches its own
                    // per-detector failures, so those never reach the outer catch here.
                    cleanup(SetsKt.emptySet());
                    outcome = PostmortemResult.Companion.empty();
                } else {
                    final ProcessLedger ledger = ctx.getLedger();
                    if (ledger == null) {
                        outcome = PostmortemResult.Companion.empty();
                    } else if (ledger.getPid() <= 0) {
                        Log2.warn(
                            logger, "LCQ-CR", "crashes",
                            "Malformed ProcessLedger: pid=" + ledger.getPid()
                        );
                        ErrorReporter2.report(
                            diagnostics,
                            new IllegalArgumentException("Malformed ProcessLedger"),
                            "crashes", "detect", 1
                        );
                        outcome = PostmortemResult.Companion.empty();
                    } else {
                        // Run detectors with per-detector isolation.
                        final List<DetectionResult> perDetector =
                            new ArrayList<>(CollectionsKt.collectionSizeOrDefault(detectors, 10));
                        // Every detector gets the same ctx, and a failure is caught per detector
                        // so that later detectors still run.
                        for (final CrashDetector detector : detectors) {
                            DetectionResult detection = null;
                            Throwable detectorFailure = null;
                            try {
                                detection = detector.detect(ctx);
                            } catch (final Throwable error) {
                                detectorFailure = error;
                            }
                            if (detectorFailure != null) {
                                // Naming falls back from the simple name to the qualified name to
                                // the literal UnknownDetector, so the log line always names
                                // something.
                                String simpleName = ClassNameHelper.kotlinClassOf(detector.getClass()).getSimpleName();
                                if (simpleName == null) {
                                    simpleName = ClassNameHelper.kotlinClassOf(detector.getClass()).getQualifiedName();
                                    if (simpleName == null) {
                                        simpleName = "UnknownDetector";
                                    }
                                }
                                Log2.errorWithCause(
                                    logger, "LCQ-CR", "crashes",
                                    "Detector " + simpleName + " failed", detectorFailure
                                );
                                ErrorReporter2.report(diagnostics, detectorFailure, "crashes", "detect", 1);
                                // The placeholder keeps one entry per detector and contributes
                                // neither an attributed report nor unattributed events.
                                detection = new DetectionResult(null, EmptyLists.emptyList());
                            }
                            perDetector.add(detection);
                        }

                        final List<BaseReport> attributedCandidates = new ArrayList<>();
                        // Only non-null attributed reports become candidates; with none, the
                        // selection can yield a null winner, which the checks below allow for.
                        for (final DetectionResult detection : perDetector) {
                            final BaseReport report = detection.getAttributed();
                            if (report != null) {
                                attributedCandidates.add(report);
                            }
                        }

                        // Pick the attributed candidate by precedence; ties broken by reportedAt.
                        final BaseReport winner = (BaseReport) CollectionUtils2.selectWithOrNull(
                            attributedCandidates,
                            ComparatorUtils.comparatorOf(new PrecedenceComparator(), PriorityKeyExtractor.g)
                        );

                        // Log which crash types were demoted when 2+ candidates are attributed.
                        if (attributedCandidates.size() > 1 && winner != null) {
                            final List<BaseReport> demotedReports = new ArrayList<>();
                            for (final BaseReport report : attributedCandidates) {
                                // The comparison is by identity, so only the exact winning object
                                // is skipped and an equal but distinct report stays in the list.
                                if (report == winner) {
                                    continue;
                                }
                                demotedReports.add(report);
                            }
                            final Collection<CrashType> demoted =
                                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(demotedReports, 10));
                            for (final BaseReport report : demotedReports) {
                                demoted.add(report.getOwner());
                            }
                            Log2.debug(
                                logger, "LCQ-CR", "crashes",
                                "DefaultProcessPostmortemAgent: " + attributedCandidates.size()
                                    + " attributed candidates — " + winner.getOwner()
                                    + " wins, demoted " + demoted
                            );
                        }

                        // Example: detector 1 returns report A and event E1, detector 2 returns
                        // report B, and detector 3 returns event E2. If A is selected,
                        // unattributedEvents is [E1, E2] and losers is [B], and both are merged by
                        // CollectionUtils2.plus.
                        final List<Object> unattributedEvents = new ArrayList<>();
                        for (final DetectionResult detection : perDetector) {
                            kotlin.collections.CollectionsKt.addAll(unattributedEvents, detection.getUnattributed());
                        }
                        final Collection<BaseReport> losers = new ArrayList<>();
                        for (final BaseReport report : attributedCandidates) {
                            if (report == winner) {
                                continue;
                            }
                            losers.add(report);
                        }
                        final List unattributed = CollectionUtils2.plus(unattributedEvents, losers);

                        // The unattributed list mixes detector events with BaseReport losers,
                        // which is why the event list is typed as Object.
                        outcome = new PostmortemResult(winner, unattributed);
                    }
                }
            } catch (final Throwable error) {
                failure = error;
            }
            // Any throwable from the update, the casts or the merge lands here, is logged with its
            // cause and reported with stage 1, and yields an empty result.
            if (failure != null) {
                Log2.errorWithCause(
                    logger, "LCQ-CR", "crashes",
                    "Agent top-level failure", failure
                );
                ErrorReporter2.report(
                    diagnostics, failure, "crashes", "detect", 1
                );
                outcome = PostmortemResult.Companion.empty();
            }
            return outcome;
        } finally {
            trace.end();
        }
    }

    @Override
    public void cleanup(@NonNull final Set<CrashClaim> claims) {
        // Each cleanable detector gets the same claims set in list order, and one failure does not
        // stop the rest.
        for (final Object detectorObj : detectors) {
            if (!(detectorObj instanceof CleanableDetector)) {
                continue;
            }
            final CleanableDetector cleaner = (CleanableDetector) detectorObj;
            Throwable failure = null;
            try {
                cleaner.cleanup(claims);
            } catch (final Throwable error) {
                failure = error;
            }
            if (failure != null) {
                // Best-effort: not rethrown, artifacts persist for re-detection.
                Log2.error(
                    logger, "LCQ-CR", "crashes",
                    "cleanup failed; artifacts persist for re-detection"
                );
                ErrorReporter2.reportWithDefaults(
                    diagnostics, failure, "crashes", "cleanup", 0, 8, null
                );
            }
        }
    }

    // -------------------- internals --------------------

    // Rank of a crash type, used to order attributed candidates.
    private int precedence(@NonNull final CrashType type) {
        // The four listed crash types map to ranks 3 down to 0, and any other value is sent to
        // UnreachableBranch.fail().
        switch (type) {
            case CRASH_JVM:
                return 3;
            case CRASH_ANR:
                return 2;
            case CRASH_FORCE_RESTART:
                return 1;
            case CAUGHT_EXCEPTIONS:
                return 0;
            default:
                UnreachableBranch.fail();
                return 0;
        }
    }

    /**
     * Key function for ComparatorUtils.comparatorOf that maps a report to its precedence rank as a
     * boxed Integer; it is an inner class so it can call the agent's precedence method.
     */
    private final class PrecedenceComparator extends Lambda implements Function1 {
        PrecedenceComparator() {
            super(1);
        }

        @NonNull
        public final Comparable precedenceOf(@NonNull final BaseReport report) {
            return precedence(report.getOwner());
        }

        @Override
        public Object invoke(Object obj) {
            return precedenceOf((BaseReport) obj);
        }
    }
}
