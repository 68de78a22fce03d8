/*
 * Assembles the default data hub on disk under root/hub. It opens three framed streaming
 * partitions plus a screenshot partition and wraps them in a LogHub. It then builds six typed
 * tombstone stores from per-type batch policies into a TombstoneHub, and hands both hubs, with a
 * PurposeRouter and the injected drain dispatcher, to a DataHub. Construction runs in that order.
 * A partition that fails to open is deleted and reopened once before the build continues, and a
 * second failure leaves create with the IOException.
 */
package unnamed;

import kotlin.TuplesKt;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The hub. The default factory composes a streaming-log hub with a tombstone hub.
 */
public interface Hub extends EntryWriter, EntryReplayer, HubComponent, ManagedService {

    final class DefaultHubFactory implements HubCreator {

        public static final Companion Companion = new Companion(null);
        /**
         * Used for any tombstone type that has no entry in the config's policy map; every such
         * type shares this same instance.
         */
        public static final BatchLimit defaultTombstonePolicy = new BatchLimit(200, 4);

        @Override
        public Hub create(DataHubConfig config,
                          LogSink2 logger,
                          Diagnostics3 diagnostics,
                          File root,
                          OverflowCallback overflowCallback,
                          TaskDispatcher2 drainDispatcher,
                          EntryMapper mapper) throws IOException {
            // Every path created below hangs off this directory, so partitions live in
            // root/hub/streaming and tombstone stores in root/hub/tombstone.
            File hubRoot = new File(root, "hub");

            // Streaming partitions (constructed before DataHub; quarantine-and-reset on failure).
            File streamingRoot = new File(hubRoot, "streaming");
            streamingRoot.mkdirs();

            FramedFile breadcrumbs = openPartition(
                    new File(streamingRoot, "breadcrumbs.framed"), "BREADCRUMBS", logger, diagnostics);
            FramedFile telemetry = openPartition(
                    new File(streamingRoot, "telemetry.framed"), "TELEMETRY", logger, diagnostics);
            FramedFile multipurpose = openPartition(
                    new File(streamingRoot, "multipurpose.framed"), "MULTIPURPOSE", logger, diagnostics);
            ScreenshotPartition screenshots = new ScreenshotPartition(
                    new File(streamingRoot, "screenshots"));

            // The LogHub receives all four streaming partitions, the overflow callback and the
            // streaming overflow threshold from config.
            LogHub streamingLogHub = new LogHub(
                    breadcrumbs,
                    telemetry,
                    multipurpose,
                    screenshots,
                    overflowCallback,
                    config.getStreamingOverflowThresholdBytes(),
                    logger,
                    diagnostics);

            // Tombstone stores — six typed stores.
            File tombstoneRoot = new File(hubRoot, "tombstone");
            tombstoneRoot.mkdirs();

            // The map is keyed by type name, the same names used to look up each store's policy.
            Map tombstoneStores =
                    createTombstoneStores(tombstoneRoot, config, logger);

            TombstoneHub tombstoneHub = new TombstoneHub(
                    tombstoneStores,
                    logger,
                    diagnostics);

            // DataHub itself, parameterized by the injected drain dispatcher.
            PurposeRouter router = new PurposeRouter(
                    config.getStreamingQuotaBytes(),
                    config.getTelemetryQuotaCount(),
                    logger,
                    diagnostics);

            // The submit queue capacity comes from config; the streaming and tombstone hubs built
            // above are passed in together with the router, dispatcher and mapper.
            return new DataHub(
                    config.getSubmitQueueCapacity(),
                    drainDispatcher,
                    router,
                    streamingLogHub,
                    tombstoneHub,
                    logger,
                    diagnostics,
                    mapper);
        }

        /**
         * Opens a framed partition file. On IOException it logs and reports the failure with the
         * partition type, deletes the file and opens it again, so a file that fails to open costs
         * its data but not the build. A failure of the second open is not caught and propagates to
         * the caller.
         */
        public final FramedFile openPartition(File file,
                                              String type,
                                              LogSink2 logger,
                                              Diagnostics3 diagnostics) throws IOException {
            try {
                return new FramedFile(file);
            } catch (IOException e) {
                Log2.error(logger, "LCQ-Core", "hub",
                        "Quarantined streaming partition " + type + " at construction; resetting to empty", e);
                ErrorReporter2.report$default(diagnostics, e, "hub", "partition-quarantined", 0, 8, null);
                // Reset the partition to a fresh empty state.
                file.delete();
                return new FramedFile(file);
            }
        }

        /**
         * Each type's policy is looked up first, which logs a warning for any missing one. Each
         * store then gets its own subdirectory, whose name differs from the key; for example,
         * NETWORK lives in network-logs.
         */
        public final Map createTombstoneStores(
                File tombstoneRoot,
                DataHubConfig config,
                LogSink2 logger) {
            BatchLimit networkPolicy = getTombstonePolicy(config, logger, "NETWORK");
            BatchLimit consoleLogPolicy = getTombstonePolicy(config, logger, "CONSOLE_LOG");
            BatchLimit navigationPolicy = getTombstonePolicy(config, logger, "NAVIGATION");
            BatchLimit belmetorLogPolicy = getTombstonePolicy(config, logger, "BELMETOR_LOG");
            BatchLimit lifecyclePolicy = getTombstonePolicy(config, logger, "LIFECYCLE");
            BatchLimit interactionPolicy = getTombstonePolicy(config, logger, "INTERACTION");

            // NAVIGATION is backed by a FileBatchStore, while the other five types use
            // TombstoneStore. All six take the policy's max items, max batches and the logger.
            return MapBuilderKt.mapOf(
                    TuplesKt.to(
                            "NETWORK",
                            new TombstoneStore(ensureDirectory(tombstoneRoot, "network-logs"),
                                    networkPolicy.getMaxItems(),
                                    networkPolicy.getMaxBatches(),
                                    logger)),
                    TuplesKt.to(
                            "CONSOLE_LOG",
                            new TombstoneStore(ensureDirectory(tombstoneRoot, "console-logs"),
                                    consoleLogPolicy.getMaxItems(),
                                    consoleLogPolicy.getMaxBatches(),
                                    logger)),
                    TuplesKt.to(
                            "NAVIGATION",
                            new FileBatchStore(ensureDirectory(tombstoneRoot, "navigation"),
                                    navigationPolicy.getMaxItems(),
                                    navigationPolicy.getMaxBatches(),
                                    logger)),
                    TuplesKt.to(
                            "BELMETOR_LOG",
                            new TombstoneStore(ensureDirectory(tombstoneRoot, "belmetor-logs"),
                                    belmetorLogPolicy.getMaxItems(),
                                    belmetorLogPolicy.getMaxBatches(),
                                    logger)),
                    TuplesKt.to(
                            "LIFECYCLE",
                            new TombstoneStore(ensureDirectory(tombstoneRoot, "lifecycle"),
                                    lifecyclePolicy.getMaxItems(),
                                    lifecyclePolicy.getMaxBatches(),
                                    logger)),
                    TuplesKt.to(
                            "INTERACTION",
                            new TombstoneStore(ensureDirectory(tombstoneRoot, "interactions"),
                                    interactionPolicy.getMaxItems(),
                                    interactionPolicy.getMaxBatches(),
                                    logger)));
        }

        /**
         * Returns the configured policy for type. When the map has no entry, or maps the type to
         * null, it returns defaultTombstonePolicy and logs a warning naming the type and the
         * fallback. The cast requires the config map to hold BatchLimit values.
         */
        public static final BatchLimit getTombstonePolicy(
                DataHubConfig config,
                LogSink2 logger,
                String type) {
            BatchLimit policy = (BatchLimit) config.getTombstonePolicies().get(type);
            if (policy != null) {
                return policy;
            }

            BatchLimit fallback = defaultTombstonePolicy;
            Log2.warn(
                    logger,
                    "LCQ-Core",
                    "hub",
                    "No tombstone policy for type '" + type + "'; falling back to defensive default " + fallback);
            return fallback;
        }

        /**
         * Creates root/name with any missing parents and returns that File, whether or not it
         * already existed.
         */
        public static final File ensureDirectory(File root, String name) {
            File dir = new File(root, name);
            dir.mkdirs();
            return dir;
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    /**
     * Creates a hub from its config, logging, diagnostics, root directory and collaborators.
     */
    interface HubCreator {
        /**
         * Implementations build a Hub from these inputs; DefaultHubFactory writes everything
         * beneath root and can throw IOException while opening partitions.
         */
        Hub create(

                DataHubConfig config,

                LogSink2 logger,

                Diagnostics3 diagnostics,

                File root,

                OverflowCallback overflowCallback,

                TaskDispatcher2 drainDispatcher,

                EntryMapper mapper
        ) throws IOException;
    }

}
