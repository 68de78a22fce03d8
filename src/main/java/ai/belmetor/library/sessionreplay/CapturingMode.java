package ai.belmetor.library.sessionreplay;

/**
 * How screenshots are captured, the effective repro screenshots mode: 0 none, 1 on user
 * interaction, 2 at a fixed frequency.
 */
public final class CapturingMode {
    public static final Companion Companion = new Companion();

    private CapturingMode() {
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
