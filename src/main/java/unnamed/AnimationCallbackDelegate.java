/*
 * Adapts the platform Animatable2.AnimationCallback to overridable methods. The platform callback
 * forwards start and end events to this object's onAnimationStart and onAnimationEnd, which do
 * nothing unless a subclass overrides them.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public abstract class AnimationCallbackDelegate {
    Animatable2.AnimationCallback mPlatformCallback;

    public Animatable2.AnimationCallback getPlatformCallback() {
        // Built on first request and cached, so later calls return the same callback instance.
        if (this.mPlatformCallback == null) {
            this.mPlatformCallback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    AnimationCallbackDelegate.this.onAnimationStart(drawable);
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    AnimationCallbackDelegate.this.onAnimationEnd(drawable);
                }
            };
        }
        return this.mPlatformCallback;
    }

    public void onAnimationStart(Drawable drawable) {
    }

    public void onAnimationEnd(Drawable drawable) {
    }
}
