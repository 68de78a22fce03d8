package ai.belmetor.library.sessionreplay;

/**
 * The quality the screenshots are taken in, the effective repro steps mode: 0 normal, 1 high
 * compression, 2 gray scale.
 */
public final class ScreenshotQuality {
    public static final Companion Companion = new Companion();

    private ScreenshotQuality() {
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
