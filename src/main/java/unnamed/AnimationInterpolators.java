/*
 * Loads an Interpolator from an animation resource id through AnimationUtils, adding no caching or
 * other handling.
 */
package unnamed;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public abstract class AnimationInterpolators {
    public static Interpolator createInterpolator(Context context, int resId) {
        return AnimationUtils.loadInterpolator(context, resId);
    }
}
