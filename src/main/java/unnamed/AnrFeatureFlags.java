/*
 * Decides whether fatal ANR reporting is on by combining two boolean flags from a config snapshot.
 * One comes from the nested JSON path crashes.fatal_anrs.enabled, the other from the snapshot key
 * terminal_anrs_host_enabled, and both default to true, so the state is enabled before any update.
 * update is synchronized and publishes the combined result by a single write to the volatile state
 * field, so getState readers need no lock and see either the old value or the new one.
 */
package unnamed;

import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AnrFeatureFlags implements ConfigProvider {
    public static final Companion Companion = new Companion(null);
    public BeCeilingFlag beCeiling;
    public RuntimeValues runtimeValues;
    /**
     * Volatile because getState reads it without taking the monitor that update holds.
     */
    public volatile AnrState state;

    public AnrFeatureFlags() {
        // Both flags start at their true defaults, so the initial state is enabled.
        this.beCeiling = BeCeilingFlag.Companion.getDefault();
        this.runtimeValues = RuntimeValues.Companion.getDefault();
        this.state = buildState(this.beCeiling, this.runtimeValues);
    }

    @Override
    public synchronized void update(ConfigSnapshot snapshot) {
        // getClass makes a null snapshot fail here with a NullPointerException before anything is
        // changed.
        snapshot.getClass();
        JSONObject crashes = snapshot.getJson();
        // With no JSON in the snapshot, the previous beCeiling stays in place instead of being
        // reset to its default.
        if (crashes != null) {
            this.beCeiling = parseCrashes(crashes);
        }

        // Unlike beCeiling, this flag is re-read on every update, with true passed as the
        // fallback.
        RuntimeValues localeValues = parseRuntimeValues(snapshot);
        this.runtimeValues = localeValues;

        this.state = buildState(this.beCeiling, localeValues);
    }

    /**
     * Both flags must be true; for example, beCeiling true with the host flag false gives a
     * disabled state.
     */
    public final AnrState buildState(BeCeilingFlag bceiling, RuntimeValues hostflag) {
        return new AnrState(bceiling.getEnabled() && hostflag.getEnabled());
    }

    public final BeCeilingFlag parseCrashes(JSONObject crashes) {
        JSONObject BECeiling = null;

        // optJSONObject returns null when the key is absent or not an object, so a malformed shape
        // falls through to the default.
        JSONObject json = crashes.optJSONObject("crashes");
        if (json != null) {
            BECeiling = json.optJSONObject("fatal_anrs");
        }

        // {"crashes":{"fatal_anrs":{}}} gives true through the optBoolean fallback. JSON with no
        // crashes object at all also gives the true default, which overrides an earlier false.
        return (BECeiling != null) ? new BeCeilingFlag(BECeiling.optBoolean("enabled", BeCeilingFlag.Companion.getDefault().getEnabled()))
                : BeCeilingFlag.Companion.getDefault();
    }

    public final RuntimeValues parseRuntimeValues(ConfigSnapshot snapshot) {
        return new RuntimeValues(snapshot.getBoolean(
                "terminal_anrs_host_enabled", RuntimeValues.Companion.getDefault().getEnabled()));
    }

    @Override
    public AnrState getState() {
        return this.state;
    }

    public static final class BeCeilingFlag {

        public final boolean enabled;

        /**
         * Shared instance that getDefault returns; it is not created again.
         */
        public static final BeCeilingFlag DEFAULT = new BeCeilingFlag(true);

        public static final BeCeilingFlag.Companion Companion = new Companion(null);

        /**
         * Flag read from {@code crashes.fatal_anrs.enabled}.
         */
        public BeCeilingFlag(boolean enabled) {
            super();
            this.enabled = enabled;
        }

        public static final BeCeilingFlag getDefault() {
            return DEFAULT;
        }

        public final boolean getEnabled() {
            return enabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof BeCeilingFlag)) {
                return false;
            } else {
                BeCeilingFlag other = (BeCeilingFlag)o;
                if (this.enabled != other.enabled) {
                    return false;
                }

                return true;
            }
        }

        @Override
        public int hashCode() {
            // The hash is 1 when enabled and 0 otherwise, which matches equals comparing only that
            // field.
            int result = this.enabled ? 1 : 0;
            if (result != 0) {
                result = 1;
            }

            return result;
        }

        @Override
        public String toString() {
            return "BECeiling(enabled=" + this.enabled + ")";
        }

        public static final class Companion {
            public final BeCeilingFlag getDefault() {
                return BeCeilingFlag.getDefault();
            }

            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class RuntimeValues {
        public final boolean enabled;

        public static final RuntimeValues DEFAULT = new RuntimeValues(true);

        public static final RuntimeValues.Companion Companion = new Companion(null);

        /**
         * Flag read from {@code terminal_anrs_host_enabled}.
         */
        public RuntimeValues(boolean enabled) {
            super();
            this.enabled = enabled;
        }

        public static final RuntimeValues getDefault() {
            return DEFAULT;
        }

        public final boolean getEnabled() {
            return this.enabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof RuntimeValues)) {
                return false;
            } else {
                RuntimeValues other = (RuntimeValues)o;
                if (this.enabled != other.enabled) {
                    return false;
                }

                return true;
            }
        }

        @Override
        public int hashCode() {
            // Same scheme as BeCeilingFlag: 1 when enabled, 0 otherwise.
            int result = this.enabled ? 1 : 0;
            if (result != 0) {
                result = 1;
            }

            return result;
        }

        @Override
        public String toString() {
            return "RuntimeValues(enabled=" + this.enabled + ")";
        }

        public static final class Companion {
            public final RuntimeValues getDefault() {
                return RuntimeValues.getDefault();
            }

            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }
}
