package unnamed;

/**
 * Supplies info and lets callers turn it on or off.
 */
public interface InfoProvider {
    androidx.lifecycle.l getInfo();

    void setEnabled(boolean enabled);
}
