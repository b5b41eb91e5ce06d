package viewpager

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.plan.view.PlanViewHandler
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.fragment.workout.customview.WrapContentHeightViewPager

/**
 * The plan pager of the plan tab (layout 1): a [WrapContentHeightViewPager] put into [container] that shows
 * the card of the plan the user follows (its day to do next, its progress, start). The callback hears when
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
    private val planCard: View = LayoutInflater.from(container.context).inflate(R.layout.item_plan_card, pager, false)
    private val planHandler = PlanViewHandler(planCard)

    init {
        pager.id = R.id.main_viewpager
        container.addView(pager, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = 1

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(parent: ViewGroup, position: Int): Any {
                parent.addView(planCard)
                return planCard
            }

            override fun destroyItem(parent: ViewGroup, position: Int, obj: Any) {
                parent.removeView(obj as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                callback.onRefresh()
            }
        })
        planHandler.reload()
        pager.post { callback.onExposureStart() }
    }

    /** The plan tab is shown again. */
    fun onVisible() {
        callback.onRefresh()
    }

    /** Loads the plan card again (after a plan change, a sync or a sign-out). */
    fun refresh() {
        planHandler.reload()
        callback.onReload()
    }
}
