package unnamed;

import android.graphics.BlendMode;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

/**
 * Helper for accessing members of {@link Paint}.
 */
public abstract class PaintCompat {

    /**
     * Query whether this font has a glyph representation for the unicode character.
     *
     * @param paint The {@link Paint} to check for glyph presence on.
     * @param text Unicode character.
     * @return {@code True} if the font has a glyph representation, false otherwise.
     */
    public static boolean hasGlyph(Paint paint, String text) {
        return paint.hasGlyph(text);
    }

    /**
     * Set the blend mode for any operations that may execute two porter duff draw operations.
     *
     * @param paint The paint to set the blend mode on.
     * @param blendMode The blend mode to set or null to clear it.
     * @return false if the blend mode has no porter duff equivalent on older devices, true otherwise
     */
    public static boolean setBlendModeCompat(Paint paint,
            ey blendMode) {
        // From API 29 the mode goes straight to Paint.setBlendMode, so the call always reports
        // success.
        if (Build.VERSION.SDK_INT >= 29) {
            a.a(paint,
                    blendMode != null
                            ? fy.b.a(blendMode)
                            : null);
            return true;
        } else {
            // Below API 29 the mode is mapped to a PorterDuff mode; null means there is no
            // equivalent.
            PorterDuff.Mode porterDuffMode = blendMode != null ? fy.a(blendMode) : null;
            PorterDuffXfermode xfermode =
                    porterDuffMode != null ? new PorterDuffXfermode(porterDuffMode) : null;
            // The xfermode is cleared even when no equivalent exists, so the paint is left without
            // any mode.
            paint.setXfermode(xfermode);
            // False only when a non-null blend mode had no PorterDuff equivalent.
            return blendMode == null || porterDuffMode != null;
        }
    }

    /**
     * Sets the blend mode directly on API 29 and above.
     */
    public abstract static class a {
        /**
         * BlendMode exists only from API 29, so callers must check the SDK level first.
         */
        public static void a(Paint paint, Object blendMode) {
            paint.setBlendMode((BlendMode) blendMode);
        }
    }
}
