/*
 * Holds the light and dark spinner style resource ids as constants; the private constructor means
 * it cannot be instantiated.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class ThemeStyles {
    public static final int spinnerLight = R.style.belmetor_SpinnerLight;
    public static final int spinnerDark = R.style.belmetor_SpinnerDark;

    private ThemeStyles() {
    }
}
