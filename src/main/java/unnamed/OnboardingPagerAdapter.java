/*
 * Feeds welcome pages to a ViewPager. getItem builds a new PageFragment with its page stored in
 * the fragment's arguments. The fragment then inflates the onboarding page layout and fills in the
 * image, title and text from that page.
 */
package unnamed;

import ai.belmetor.bug.onboardingbugreporting.WelcomePage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The welcome message's pages, one fragment each.
 */
public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
    public final List<WelcomePage> pages;

    public OnboardingPagerAdapter(FragmentManager fragmentManager, List pages) {
        // With this behavior only the visible page's fragment reaches the resumed state, while its
        // neighbours stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Passing the page through arguments rather than a field lets the fragment get it back
        // after the system recreates it.
        args.putSerializable("page", pages.get(position));
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(LayoutRes.onboardingPage, container, false);
            // requireArguments throws if the fragment was created without arguments; getItem
            // supplies them on every fragment it creates.
            WelcomePage page = (WelcomePage) requireArguments().getSerializable("page");
            ((ImageView) view.findViewById(ResourceIds2.onboarding_image)).setImageResource(page.image);
            ((TextView) view.findViewById(ResourceIds2.onboarding_title)).setText(page.title);
            ((TextView) view.findViewById(ResourceIds2.onboarding_text)).setText(page.text);
            return view;
        }
    }
}
