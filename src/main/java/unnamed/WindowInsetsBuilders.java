/*
 * Creates a WindowInsets.Builder whose insets start out set from an existing WindowInsets.
 */
package unnamed;

import android.view.WindowInsets;

/*
 * Wrapper for the WindowInsets.Builder constructor.
 */
public abstract class WindowInsetsBuilders {

    public static WindowInsets.Builder newBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

}
