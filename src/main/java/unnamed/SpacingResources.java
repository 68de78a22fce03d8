/*
 * Exposes two app dimension resource ids as constants.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public abstract class SpacingResources {
    public static final int spacingSmall = R.dimen.spacingSmall;

    public static final int spacingLarge = R.dimen.spacingLarge;
}
