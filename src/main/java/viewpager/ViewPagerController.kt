package viewpager

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.discount.Level0PlanFragment
import app.discount.Level1PlanFragment
import app.discount.Level2PlanFragment
import app.discount.PlanPagerAdapter
import app.discount.WorkoutPlanFragment
import app.settings.WorkoutProgressUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.fragment.workout.customview.WrapContentHeightViewPager

/**
 * The plan pager of the plan tab (layout 1): a [WrapContentHeightViewPager] put into [container] with one page
 * per plan level ([PlanPagerAdapter]), opened at the level the user follows. The callback hears when
 * the pager is laid out (exposure tracking may start) and when it is shown again or changes page.
 */
class ViewPagerController(
    context: Context?,
    activity: Activity?,
    container: ViewGroup,
    fragmentManager: FragmentManager,
    autoStart: Boolean,
    private val callback: Callback,
) {

    interface Callback {
        fun onExposureStart()

        fun onRefresh()

        fun onReload() {}
    }

    private val pager = WrapContentHeightViewPager(container.context)
    private val pages = arrayListOf<Fragment>(Level0PlanFragment(), Level1PlanFragment(), Level2PlanFragment())

    init {
        pager.id = R.id.main_viewpager
        container.addView(pager, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        pager.adapter = PlanPagerAdapter(pages, fragmentManager)
        pager.currentItem = WorkoutProgressUtils.getSavedProgressIndex(container.context)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                callback.onRefresh()
            }
        })
        pager.post { callback.onExposureStart() }
    }

    /** The plan tab is shown again. */
    fun onVisible() {
        callback.onRefresh()
    }

    /** Loads the level pages' plans again (after a plan change, a sync or a sign-out). */
    fun refresh() {
        pages.forEach { (it as WorkoutPlanFragment).startLoading() }
        callback.onReload()
    }
}
