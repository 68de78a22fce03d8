/*
 * Builds a typed request by handing its type, launch and provider bundles, flow and headless flags
 * and data collection policies to BaseTypedRequest, then rejects an empty type.
 */
package unnamed;

import android.os.Bundle;

import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class CustomTypedRequest extends BaseTypedRequest {
   // Fills in defaults for the parameters whose bit is set in mask.
   public CustomTypedRequest(String type, Bundle launchData, Bundle providerContext, boolean supportsFlow, boolean headless, Set dataCollectionPolicies, int mask, DefaultConstructorMarker marker) {
      // Bit 16 forces headless to false and bit 32 swaps in an empty policy set; for example, mask
      // 48 applies both, while mask 0 passes every argument through unchanged.
      this(type, launchData, providerContext, supportsFlow, (mask & 16) != 0 ? false : headless, (mask & 32) != 0 ? kotlin.collections.SetsKt.emptySet() : dataCollectionPolicies);
   }

   public CustomTypedRequest(String type, Bundle launchData, Bundle providerContext, boolean supportsFlow, boolean headless, Set dataCollectionPolicies) {
      super(type, launchData, providerContext, supportsFlow, headless, dataCollectionPolicies);
      // The check runs after the superclass constructor. If raise ever returns, throw null still
      // ends construction with a NullPointerException.
      if (type.length() <= 0) {
         Failures.raise("type should not be empty");
         throw null;
      }
   }
}
