/*
 * Builds a tinting ColorFilter for a color and a CompatBlendMode, choosing the platform class by
 * API level. From API 29 it uses BlendModeColorFilter, and before that PorterDuffColorFilter, with
 * BlendModeMapping translating the mode. It returns null when the mode has no platform equivalent.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

public abstract class ColorFilters {
   public static ColorFilter createColorFilter(int color, CompatBlendMode blendMode) {
      ColorFilter filter = null;
      if (Build.VERSION.SDK_INT >= 29) {
         // The mapped mode is typed Object here, so this method never names BlendMode directly;
         // the cast happens inside BlendModeApi.
         Object platformMode = BlendModeMapping.Api29.toPlatformBlendMode(blendMode);
         if (platformMode != null) {
            filter = ColorFilters.BlendModeApi.createBlendModeColorFilter(color, platformMode);
         }
      } else {
         PorterDuff.Mode mode = BlendModeMapping.toPorterDuffMode(blendMode);
         if (mode != null) {
            filter = new PorterDuffColorFilter(color, mode);
         }
      }

      return filter;
   }

   // Keeps the API 29 classes out of code that runs on older releases.
   public abstract static class BlendModeApi {
      public static ColorFilter createBlendModeColorFilter(int color, Object blendMode) {
         return (ColorFilter)(new BlendModeColorFilter(color, (BlendMode)blendMode));
      }
   }
}
