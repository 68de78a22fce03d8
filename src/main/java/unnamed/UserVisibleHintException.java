/*
 * An exception for a fragment whose user visible hint was being set; its message names both the
 * fragment and the value.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class UserVisibleHintException extends FragmentException {
    /**
     * The hint value the caller attempted to set.
     */
    public final boolean userVisibleHint;

    public UserVisibleHintException(Fragment fragment, boolean userVisibleHint) {
        super(fragment, "Attempting to set user visible hint to " + userVisibleHint
                + " for fragment " + fragment);
        this.userVisibleHint = userVisibleHint;
    }
}
