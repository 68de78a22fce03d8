/*
 * Supplies the Fragment to display for a given integer position.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public interface FragmentProvider {
   Fragment getFragment(int position);
}
