/*
 * Returns a platform Font.Builder initialized from an existing Font.
 */
package unnamed;

import android.graphics.fonts.Font;

public abstract class FontBuilders {
    public static Font.Builder newBuilder(Font font) {
        return new Font.Builder(font);
    }
}
