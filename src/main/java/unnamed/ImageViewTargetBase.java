/*
 * Binds loaded resources to an ImageView and runs them when they are Animatable. Subclasses supply
 * setResourceView. setResourceAndAnimate calls it and then startAnimation, which records the
 * resource in animatable so that onStart and onStop can start and stop it. The load callbacks
 * clear the resource before showing a placeholder or error drawable.
 */
package unnamed;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.bumptech.glide.request.transition.Transition;

public abstract class ImageViewTargetBase extends jw8 implements unnamed.ImageCallback {
   public Animatable animatable;

   public abstract void setResourceView(Object resource);

   public ImageViewTargetBase(ImageView view) {
      super(view);
   }

   @Override
   public void setDrawable(Drawable drawable) {
      ((ImageView)super.view).setImageDrawable(drawable);
   }

   @Override
   public void setResource(Object resource, Transition transition) {
      // When a transition is present and its a call returns true, the view is not set here and
      // only the animation starts. Otherwise the resource is set and animated directly.
      if (transition != null && transition.a(resource, this)) {
         this.startAnimation(resource);
      } else {
         this.setResourceAndAnimate(resource);
      }

   }

   @Override
   public Drawable getDrawable() {
      return ((ImageView)super.view).getDrawable();
   }

   @Override
   public void onLoadStarted(Drawable placeholder) {
      super.onLoadStarted(placeholder);
      // The resource is cleared first, so the placeholder set next is what stays on the view.
      this.setResourceAndAnimate((Object)null);
      this.setDrawable(placeholder);
   }

   @Override
   public void onLoadCleared(Drawable placeholder) {
      super.onLoadCleared(placeholder);
      // Stopped here because setResourceAndAnimate(null) only sets animatable to null, which would
      // leave a running animation with no reference.
      if (this.animatable != null) {
         this.animatable.stop();
      }

      this.setResourceAndAnimate((Object)null);
      this.setDrawable(placeholder);
   }

   @Override
   public void onLoadFailed(Drawable errorDrawable) {
      super.onLoadFailed(errorDrawable);
      this.setResourceAndAnimate((Object)null);
      this.setDrawable(errorDrawable);
   }

   public final void startAnimation(Object resource) {
      // A non-Animatable resource clears animatable, after which onStart and onStop do nothing.
      if (resource instanceof Animatable) {
         (this.animatable = (Animatable)resource).start();
      } else {
         this.animatable = null;
      }

   }

   @Override
   public void onStart() {
      if (this.animatable != null) {
         this.animatable.start();
      }

   }

   @Override
   public void onStop() {
      if (this.animatable != null) {
         this.animatable.stop();
      }

   }

   public final void setResourceAndAnimate(Object resource) {
      this.setResourceView(resource);
      this.startAnimation(resource);
   }
}
