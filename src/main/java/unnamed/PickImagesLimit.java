/*
 * Abstract ActivityResultContract whose companion gives the image selection cap. The cap is the
 * MediaStore pick limit when the photo picker is available, otherwise Integer.MAX_VALUE.
 */
package unnamed;

import android.provider.MediaStore;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PickImagesLimit extends ActivityResultContract {
   public static final PickImagesLimit.Companion Companion = new PickImagesLimit.Companion((DefaultConstructorMarker)null);

   public static final class Companion {
      public Companion() {
      }

      public final int getMaxSelectionCount() {
         return PhotoPickerSupport.Companion.isAvailable() ? MediaStore.getPickImagesMaxLimit() : Integer.MAX_VALUE;
      }

      /**
       * The marker argument is ignored; this constructor only calls the no-argument one.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
