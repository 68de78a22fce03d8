/*
 * Wraps the platform ActivityOptions in an abstract type, so callers build options through static
 * factories and read them back as a Bundle. Both factories return ActivityOptionsImpl. It forwards
 * toBundle to the wrapped options and maps the background start mode onto whichever setter the
 * running API level offers.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

public abstract class ActivityOptionsCompat {

    public abstract Bundle toBundle();

    public abstract ActivityOptionsCompat setBackgroundActivityStartMode(int backgroundActivityStartMode);

    public static ActivityOptionsCompat makeBasic() {
        return new ActivityOptionsImpl(ActivityOptions.makeBasic());
    }

    @SuppressWarnings("unchecked")
    public static ActivityOptionsCompat makeSceneTransition(Activity activity, SimplePair... sharedElements) {
        // Each SimplePair becomes a platform Pair by casting first to View and second to String; a
        // null array is passed on as null.
        Pair[] elements = null;
        if (sharedElements != null) {
            elements = new Pair[sharedElements.length];
            for (int i = 0; i < sharedElements.length; ++i) {
                elements[i] = Pair.create((View) sharedElements[i].first, (String) sharedElements[i].second);
            }
        }

        return new ActivityOptionsImpl(ActivityOptions.makeSceneTransitionAnimation(activity, elements));
    }

    public static class ActivityOptionsImpl extends ActivityOptionsCompat {
        public final ActivityOptions options;

        public ActivityOptionsImpl(ActivityOptions options) {
            this.options = options;
        }

        @Override
        public Bundle toBundle() {
            return options.toBundle();
        }

        @Override
        public ActivityOptionsCompat setBackgroundActivityStartMode(int backgroundActivityStartMode) {
            // API 34 and up takes the mode itself. API 33 only has a boolean, so any mode except
            // denied means allowed. Below 33 nothing is set, but this is still returned for
            // chaining.
            if (Build.VERSION.SDK_INT >= 34) {
                options.setPendingIntentBackgroundActivityStartMode(backgroundActivityStartMode);
            } else if (Build.VERSION.SDK_INT >= 33) {
                options.setPendingIntentBackgroundActivityLaunchAllowed(backgroundActivityStartMode != ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_DENIED);
            }
            return this;
        }
    }
}
