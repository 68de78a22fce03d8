/*
 * Hands a fixed list of survey page fragments to a ViewPager through FragmentStatePagerAdapter. A
 * position-keyed cache mirrors the fragments the pager holds, filled in instantiateItem and
 * emptied in destroyItem, so getCachedFragment can reach a live page.
 */
package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class SurveyPagerAdapter extends FragmentStatePagerAdapter {

  public final List<ai.belmetor.survey.ui.survey.BaseSurveyFragment> pages;
  /**
   * Taken once in the constructor, so getCount keeps this value even if the list's size changes
   * later.
   */
  public final int pageCount;
  public final SparseArray<Fragment> fragmentCache = new SparseArray<>();

  public SurveyPagerAdapter(@NonNull FragmentManager fm, List<ai.belmetor.survey.ui.survey.BaseSurveyFragment> pages) {
    super(fm);
    this.pages = pages;
    this.pageCount = pages.size();
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    fragmentCache.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public int getCount() {
    return pageCount;
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    fragmentCache.put(position, fragment);
    return fragment;
  }

  /**
   * Returns null for a position that is not currently instantiated.
   */
  public Fragment getCachedFragment(int position) {
    return fragmentCache.get(position);
  }

  @Override
  public ai.belmetor.survey.ui.survey.BaseSurveyFragment getItem(int position) {
    return pages.get(position);
  }
}
