/*
 * Holds the on/off state type passed to build and returned by feature checks.
 */
package ai.belmetor.library;

public final class Feature {

    private Feature() {
    }

    public enum State {
        ENABLED, DISABLED
    }
}
