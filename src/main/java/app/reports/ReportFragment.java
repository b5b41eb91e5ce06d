/*
 * Report screen fragment that sets up a custom toolbar title and a pager holding a workout report
 * page and a BMI report page, switched by a tab control. initViews finds the pager and tab views
 * and configures the toolbar. initData needs those views: it records the host activity, passes it
 * to TamperGuard.verifyIntegrity, and fills the pager through the child fragment manager.
 */
package app.reports;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityTracker;

import app.security.TamperGuard;

import java.util.ArrayList;
import java.util.Objects;

import base.BaseFragment;

import app.workout.report.BmiReportFragment;
import app.workout.report.WorkoutReportFragment;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.fragment.reports.viewpager.customview.FragmentListPagerAdapter;
import yoga.beginners.workout.dailyyoga.weightloss.fragment.reports.viewpager.customview.ReportViewPager;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EdgeToEdgeKt;
import yoga.beginners.workout.dailyyoga.weightloss.utils.view.TabSwitchView;

public class ReportFragment extends BaseFragment {

    private ReportViewPager viewPager;
    private TabSwitchView tabSwitch;
    /**
     * Pages handed to the pager adapter; initData appends to this list without clearing it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private void initHooks() {
    }

    private void setupToolbar() {
        View titleLayout = findView(R.id.rl_toolbar_title_layout);
        TextView titleView = (TextView) findView(R.id.tv_override_toolbar_title);
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        // A single space keeps the toolbar's own title blank, so the separate title TextView shows
        // the report heading.
        toolbar.setTitle(" ");
        titleView.setText(R.string.report_center_title);
        // Removing the outline provider drops the toolbar layout's elevation shadow;
        // requireNonNull throws if that view is missing.
        Objects.requireNonNull(findView(R.id.toolbar_layout)).setOutlineProvider(null);
        EdgeToEdgeKt.applyMarginsWithOffset(titleLayout, 0.0f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initViews() {
        viewPager = (ReportViewPager) findView(R.id.report_viewpager);
        tabSwitch = (TabSwitchView) findView(R.id.report_title_tab);
        setupToolbar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reports;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initState() {
    }

    @Override
    public void initData() {
        // Stops when the fragment is not attached, since the activity and the child fragment
        // manager are needed below.
        if (!isAdded()) {
            return;
        }

        if (getActivity() != null) {
            FragmentActivity activity = getActivity();
            ActivityTracker.trackActivity(activity);
            TamperGuard.verifyIntegrity(activity);
        }

        fragments.add(new WorkoutReportFragment());
        fragments.add(new BmiReportFragment());
        // The child fragment manager ties the two pages to this fragment's lifecycle; the tab view
        // is linked only after the adapter has been set.
        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments));
        tabSwitch.setViewPager(viewPager);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        initHooks();
    }
}
