/*
 * Backs a pager with a list of fragments handed in: page n is the list's entry n, and the page
 * count is the list's size.
 */
package yoga.beginners.workout.dailyyoga.weightloss.fragment.reports.viewpager.customview;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pages a fixed list of fragments, one a page, in the list's order. */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public FragmentListPagerAdapter(@NonNull FragmentManager fragmentManager, List<Fragment> fragments) {
        // With this behaviour only the page on screen is resumed; the other pages are held at
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
