/*
 * Decides whether a page counts as large by computing a diagonal from its width and height and the
 * display metrics supplied by widthProvider, then comparing that diagonal with the configured
 * threshold.
 */
package unnamed;

import ai.belmetor.library.diagnostics.IBGDiagnostics;

import android.util.DisplayMetrics;

public final class WebViewSizeResolver {
    public final DisplayProvider widthProvider;
    public final WebViewTraceConfigProvider threshold;

    public WebViewSizeResolver(DisplayProvider widthProvider, WebViewTraceConfigProvider threshold) {
        this.widthProvider = widthProvider;
        this.threshold = threshold;
    }

    /**
     * Whether the page size exceeds the threshold; null when the size cannot be resolved.
     */
    public final Boolean isLargeScreen(int page_width, int page_height) {
        // The int dimensions are widened to double for SizeCalculator.
        double v = page_width;
        double height = page_height;
        try {
            double diagonal = SizeCalculator.calculate(v, height, (DisplayMetrics) widthProvider.invoke());
            // The comparison is strict, so a diagonal exactly equal to the threshold is not large.
            return (diagonal > threshold.getThreshold());
        } catch (Exception e) {
            IBGDiagnostics.reportNonFatal(e, "failed to resolve WebView size category");
            return null;
        }
    }
}
