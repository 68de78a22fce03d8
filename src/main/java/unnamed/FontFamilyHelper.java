/*
 * Returns a platform FontFamily.Builder already seeded with the given font.
 */
package unnamed;

import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;

public abstract class FontFamilyHelper {
  public static FontFamily.Builder createBuilder(Font font) {
    return new FontFamily.Builder(font);
  }
}
