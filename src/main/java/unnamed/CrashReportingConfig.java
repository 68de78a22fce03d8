/*
 * Immutable holder for a single enabled flag, with equality, hash and text based only on that
 * flag.
 */
package unnamed;

public final class CrashReportingConfig {
    public final boolean effectiveEnabled;

    public CrashReportingConfig(boolean effectiveEnabled) {
        this.effectiveEnabled = effectiveEnabled;
    }

    public final boolean getEffectiveEnabled() {
        return this.effectiveEnabled;
    }

    public boolean equals(Object other) {
        return this == other || ((other instanceof CrashReportingConfig) && this.effectiveEnabled == ((CrashReportingConfig) other).effectiveEnabled);
    }

    /**
     * Hashes true to 1 and false to 0, so instances with equal flags always share a hash.
     */
    public int hashCode() {
        boolean enabled = this.effectiveEnabled;
        if (enabled) {
            return 1;
        }
        return enabled ? 1 : 0;
    }

    public String toString() {
        return "CrashReportingConfig(effectiveEnabled=" + this.effectiveEnabled + ')';
    }
}
