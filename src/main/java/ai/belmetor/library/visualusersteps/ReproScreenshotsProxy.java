package ai.belmetor.library.visualusersteps;

import java.io.File;

/** Takes the repro screenshots while repro screenshots are on and keeps them per span. */
public interface ReproScreenshotsProxy extends ReproCapturingProxy {
    /** Takes a screenshot of the screen in front and saves it under screenshotName. */
    void captureScreenshot(String screenshotName);

    /** The folder of the current span's screenshots, or null when there is none. */
    File getCurrentSpanDirectory();
}
