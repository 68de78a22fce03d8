/*
 * Declares a single callback that receives a fragment manager and a fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FragmentListener {
    void onFragmentEvent(FragmentManager fragmentManager, Fragment fragment);
}
