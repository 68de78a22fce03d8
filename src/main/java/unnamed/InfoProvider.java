/*
 * Exposes info as LiveData plus a setter to enable or disable it.
 */
package unnamed;

public interface InfoProvider {
    androidx.lifecycle.LiveData getInfo();

    void setEnabled(boolean enabled);
}
