/*
 * Gives ImageTarget empty load-failed, cleared, started and destroy callbacks, so subclasses
 * override only what they need and still implement the rest.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class EmptyTarget implements ImageTarget {
   @Override
   public void onLoadFailed(Drawable errorDrawable) {
   }

   @Override
   public void onLoadCleared(Drawable placeholder) {
   }

   @Override
   public void onLoadStarted(Drawable placeholder) {
   }

   @Override
   public void onDestroy() {
   }
}
