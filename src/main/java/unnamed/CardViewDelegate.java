/*
 * Lets shared card code get and set a host's background, set its shadow padding and reach its
 * view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface CardViewDelegate {
   void setShadowPadding(int left, int top, int right, int bottom);

   boolean b();

   Drawable getCardBackground();

   View getCardView();

   void setCardBackground(Drawable drawable);

   boolean d();
}
