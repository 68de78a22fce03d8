/*
 * Immutable pair of a cross-origin anonymous-IP flag and a source origin Uri, which fromBundle
 * reads from a Bundle.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public final class PrefetchOptions {
   public final boolean requiresAnonymousIp;
   public final Uri sourceOrigin;

   public PrefetchOptions(boolean requiresAnonymousIp, Uri sourceOrigin) {
      this.requiresAnonymousIp = requiresAnonymousIp;
      this.sourceOrigin = sourceOrigin;
   }

   public static PrefetchOptions fromBundle(Bundle bundle) {
      Uri origin;
      // API 33 and later use the typed lookup through Build33. Older versions use the untyped
      // getParcelable with a cast.
      if (Build.VERSION.SDK_INT >= 33) {
         origin = (Uri) Build33.getParcelable(bundle, "androidx.browser.customtabs.PrefetchOptions.KEY_SOURCE_ORIGIN", Uri.class);
      } else {
          origin = (Uri)bundle.getParcelable("androidx.browser.customtabs.PrefetchOptions.KEY_SOURCE_ORIGIN");
      }

      // A missing flag reads as false, and a missing origin leaves origin null.
      boolean requiresAnonymousIp = bundle.getBoolean("androidx.browser.customtabs.PrefetchOptions.KEY_REQUIRES_ANONYMOUS_IP_WHEN_CROSS_ORIGIN");
      return new PrefetchOptions(requiresAnonymousIp, origin);
   }
}
