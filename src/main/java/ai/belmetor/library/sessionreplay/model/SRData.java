package ai.belmetor.library.sessionreplay.model;

import ai.belmetor.library.sessionreplay.di.SessionReplayDependencies;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Types of custom metadata that can be added to a session replay session. These types of data will affect
 * metadata configuration in [SessionMetadata].
 */
public abstract class SRData {
    private SRData() {
    }

    /**
     * Subclasses chain here with a null marker. The argument is ignored.
     */
    public SRData(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Customizes the SessionMetadata builder with this SRData. E.g. adding the launch data for APM
     *
     * @param builder Builder to customize.
     */
    public abstract void customize(SessionMetadata.Builder builder);

    /**
     * Carries APM launch data and network logs into the session metadata when customize is called.
     */
    public static final class ApmSRMetadata extends SRData {
        private final String launchType;
        private final Long launchDuration;
        private final List<SessionMetadata.NetworkLog> networkLogs;

        public ApmSRMetadata() {
            // Mask 7 sets bits 1, 2 and 4, so all three fields become null.
            this(null, null, null, 7, null);
        }

        public ApmSRMetadata(@SessionMetadata.LaunchType String launchType, Long launchDuration, List<SessionMetadata.NetworkLog> networkLogs) {
            super(null);
            this.launchType = launchType;
            this.launchDuration = launchDuration;
            this.networkLogs = networkLogs;
        }

        /**
         * Each set bit of the mask replaces the matching argument with null.
         */
        public ApmSRMetadata(String launchType, Long launchDuration, List networkLogs, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : launchType, (mask & 2) != 0 ? null : launchDuration, (mask & 4) != 0 ? null : networkLogs);
        }

        /**
         * Customizes the SessionMetadata builder with this SRData. E.g. adding the launch data for APM
         *
         * @param builder Builder to customize.
         */
        @Override
        public void customize(SessionMetadata.Builder builder) {
            // A null builder throws NullPointerException before any setter runs.
            builder.getClass();
            // Launch type and duration are always written, even when null, so they overwrite
            // earlier builder values.
            builder.setLaunchType(this.launchType);
            builder.setLaunchDuration(this.launchDuration);
            // Network logs are copied only while the configuration enables them. Otherwise the
            // builder keeps its previous value.
            if (SessionReplayDependencies.INSTANCE.getConfigurations().isNetworkLogsEnabled()) {
                builder.setNetworkLogs(this.networkLogs);
            }
        }

        public final Long getLaunchDuration() {
            return this.launchDuration;
        }

        public final String getLaunchType() {
            return this.launchType;
        }

        public final List<SessionMetadata.NetworkLog> getNetworkLogs() {
            return this.networkLogs;
        }
    }
}
