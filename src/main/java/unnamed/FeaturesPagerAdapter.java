/*
 * Supplies the pager's pages by asking the FragmentProvider for the fragment at each position.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** The two feature lists of the main features screen, from its FragmentProvider. */
public class FeaturesPagerAdapter extends FragmentPagerAdapter {
    public final FragmentProvider provider;

    public FeaturesPagerAdapter(FragmentManager fragmentManager, FragmentProvider provider) {
        // Only the visible page is resumed; the other page is held at the started state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.provider = provider;
    }

    @Override
    public Fragment getItem(int position) {
        return provider.getFragment(position);
    }

    @Override
    public int getCount() {
        // Fixed at two pages, so the provider must answer positions 0 and 1.
        return 2;
    }
}
