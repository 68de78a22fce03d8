/*
 * Immutable value holding a restart-forcing switch and a window length in milliseconds. Equality
 * and hashing use both fields, so two configs match only when both values are the same.
 */
package unnamed;

public final class ForceRestartsConfig {
    public final boolean enabled;
    public final long windowMillis;

    public ForceRestartsConfig(boolean enabled, long windowMillis) {
        this.enabled = enabled;
        this.windowMillis = windowMillis;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ForceRestartsConfig)) {
            return false;
        }
        ForceRestartsConfig other = (ForceRestartsConfig) o;
        if (enabled != other.enabled) {
            return false;
        }
        return windowMillis == other.windowMillis;
    }

    @Override
    public int hashCode() {
        // Example: enabled=true and windowMillis=1000 give 1*31 + Long.hashCode(1000) = 31 + 1000
        // = 1031.
        return (enabled ? 1 : 0) * 31 + Long.hashCode(windowMillis);
    }

    @Override
    public String toString() {
        return "ForceRestartsConfig(enabled=" + enabled + ", windowMillis=" + windowMillis + ")";
    }
}
