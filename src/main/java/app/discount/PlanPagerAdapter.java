/*
 * Serves a caller-supplied list of fragments to a pager through FragmentPagerAdapter, with page
 * positions matching list indices, and stores the list reference itself.
 */
package app.discount;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class PlanPagerAdapter extends FragmentPagerAdapter {

  /** Fragment instances displayed in the pager. */
  private ArrayList<Fragment> fragments;

  /**
   * Creates a pager adapter with the provided fragments.
   */
  public PlanPagerAdapter(ArrayList<Fragment> fragments, FragmentManager fragmentManager) {
    super(fragmentManager);
    this.fragments = fragments;
  }

  @Override
  public int getCount() {
    // A null list counts as zero pages; otherwise the count is the list size.
    return fragments != null && fragments.size() > 0 ? fragments.size() : 0;
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }
}
