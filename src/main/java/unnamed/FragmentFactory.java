/*
 * Callback that builds an androidx Fragment for a given parent ViewGroup.
 */
package unnamed;

import android.view.ViewGroup;

public interface FragmentFactory {
    /**
     * @param parent 父View容器
     */
    androidx.fragment.app.Fragment createFragment(ViewGroup parent);
}
