/*
 * Immutable value wrapping a single enabled flag; equals, hashCode and toString depend only on
 * that flag.
 */
package unnamed;

public final class TerminalJvmCrashesConfig {

    public final boolean enabled;

    public TerminalJvmCrashesConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TerminalJvmCrashesConfig)) {
            return false;
        }
        return this.enabled == ((TerminalJvmCrashesConfig) obj).enabled;
    }

    @Override
    public int hashCode() {
        // True hashes to 1 and false to 0, so equal instances always share a hash.
        return this.enabled ? 1 : 0;
    }

    @Override
    public String toString() {
        return "TerminalJvmCrashesConfig(enabled=" + this.enabled + ")";
    }
}
