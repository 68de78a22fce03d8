/*
 * Decides whether crash reporting is on from two remote sources: the enabled flag inside a
 * "crashes" JSON object and the "crashes_host_enabled" boolean of the snapshot. Both sources start
 * enabled, and reporting is on only when both are on. applyRemoteConfig re-parses the sources
 * under the instance lock and publishes the combined CrashReportingConfig through a volatile
 * field, so getFlags reads the latest value without locking.
 */
package unnamed;

import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FeatureFlags4 implements ConfigProvider {
    public static final Companion COMPANION = new Companion(null);

    /**
     * Immutable holder for the JSON "crashes.enabled" value. Equality depends only on enabled, and
     * the hash is 1 for true and 0 for false.
     */
    public static final class CrashConfig {
        public static final Companion COMPANION = new Companion(null);
        public final boolean enabled;
        /**
         * Shared enabled instance, returned by defaultConfig instead of allocating a new one each
         * time.
         */
        public static final CrashConfig ENABLED = new CrashConfig(true);

        public CrashConfig(boolean enabled) {
            this.enabled = enabled;
        }

        public static final CrashConfig defaultConfig() {
            return ENABLED;
        }

        public final boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CrashConfig)) {
                return false;
            }
            CrashConfig that = (CrashConfig) other;
            return enabled == that.enabled;
        }

        @Override
        public int hashCode() {
            return enabled ? 1 : 0;
        }

        @Override
        public String toString() {
            return "BECeiling(enabled=" + enabled + ")";
        }

        /**
         * Gives instance-style access to the static default. The marker constructor only delegates
         * to the no-argument one.
         */
        public static final class Companion {
            public Companion() {}

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final CrashConfig defaultConfig() {
                return CrashConfig.defaultConfig();
            }
        }
    }

    /**
     * Same shape as CrashConfig, holding the snapshot's "crashes_host_enabled" value.
     */
    public static final class RuntimeConfig {
        public static final Companion COMPANION = new Companion(null);
        public static final RuntimeConfig ENABLED = new RuntimeConfig(true);
        public final boolean enabled;

        public RuntimeConfig(boolean enabled) {
            this.enabled = enabled;
        }

        public static final RuntimeConfig defaultConfig() {
            return ENABLED;
        }

        public final boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RuntimeConfig)) {
                return false;
            }
            RuntimeConfig that = (RuntimeConfig) other;
            return enabled == that.enabled;
        }

        @Override
        public int hashCode() {
            return enabled ? 1 : 0;
        }

        @Override
        public String toString() {
            return "RuntimeValues(enabled=" + enabled + ")";
        }

        public static final class Companion {
            public Companion() {}

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final RuntimeConfig defaultConfig() {
                return RuntimeConfig.defaultConfig();
            }
        }
    }

    /**
     * Field initializers run in order, so flags below is built from these two enabled defaults and
     * reads enabled before any remote config arrives.
     */
    public CrashConfig crashFlags = CrashConfig.COMPANION.defaultConfig();
    public RuntimeConfig runtimeFlags = RuntimeConfig.COMPANION.defaultConfig();
    /**
     * Volatile so that readers on other threads see the value last assigned by applyRemoteConfig.
     */
    public volatile CrashReportingConfig flags = combine(crashFlags, runtimeFlags);

    @Override
    public CrashReportingConfig getFlags() {
        return flags;
    }

    @Override
    public synchronized void applyRemoteConfig(ConfigSnapshot remote) {
        JSONObject json = remote.getJson();
        // A missing JSON keeps the previous crash config. A JSON without a "crashes" object resets
        // it to the enabled default.
        crashFlags = json != null ? parseCrashConfig(json) : crashFlags;
        // Re-parsed on every call, with true passed as the fallback when the key is absent.
        runtimeFlags = parseRuntimeConfig(remote);
        // Assigned last, so the published value reflects both updated parts together.
        flags = combine(crashFlags, runtimeFlags);
    }

    public final CrashReportingConfig combine(CrashConfig crash, RuntimeConfig runtime) {
        boolean enabled;
        // Logical AND of the two sources: true and true gives enabled, while true and false, or
        // false and anything, gives disabled.
        if (crash.isEnabled() && runtime.isEnabled()) {
            enabled = true;
        } else {
            enabled = false;
        }
        return new CrashReportingConfig(enabled);
    }

    public final CrashConfig parseCrashConfig(JSONObject json) {
        // optJSONObject yields null when "crashes" is absent or not an object, and optBoolean
        // falls back to true when "enabled" is missing or not a boolean.
        JSONObject crashes = json.optJSONObject("crashes");
        return crashes != null ? new CrashConfig(crashes.optBoolean("enabled", CrashConfig.COMPANION.defaultConfig().isEnabled())) : CrashConfig.COMPANION.defaultConfig();
    }

    public final RuntimeConfig parseRuntimeConfig(ConfigSnapshot remote) {
        return new RuntimeConfig(remote.getBoolean("crashes_host_enabled", RuntimeConfig.COMPANION.defaultConfig().isEnabled()));
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
