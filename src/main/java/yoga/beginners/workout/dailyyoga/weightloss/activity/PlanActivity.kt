package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DayAdapter
import app.adapter.ProgressAdapter
import app.adapter.ResetPlanAdapter
import app.base2.BaseActivity
import app.bmi.ResetPlanDialog
import app.calendar.PlanItem
import app.callback3.RecyclerItemListener
import app.settings.WorkoutProgressUtils
import butterknife.ButterKnife
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.avo.DayVo
import model.SectionHeader
import plan.LevelPlanSource
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper

/**
 * The plan page: the days of the plan the user follows (the level kept as the saved progress index), week by
 * week under a head with the week's done days ([ProgressAdapter]); each day ([DayAdapter]) shows its state
 * (done, the day to do next, a rest day) and opens its workout preview, or the rest day. The last row
 * ([ResetPlanAdapter]) opens [ResetPlanDialog], which calls [refreshPlan] once the plan is reset.
 * Its views are bound by PlanActivity_ViewBinding.
 */
class PlanActivity : BaseActivity() {

    lateinit var planRecyclerView: RecyclerView
    lateinit var viewStub: ViewStub
    lateinit var appBarLayout: AppBarLayout

    private val adapter = MultiTypeAdapter()

    override fun getLayoutId(): Int = R.layout.activity_plan

    override fun getPageName(): String = "PlanActivity"

    override fun initViews() {
        ButterKnife.bind(this)
        planRecyclerView.layoutManager = LinearLayoutManager(this)
        planRecyclerView.adapter = adapter
        adapter.register(SectionHeader::class.java, ProgressAdapter(R.layout.item_plan_progress))
        @Suppress("UNCHECKED_CAST")
        adapter.register(Int::class.javaObjectType, ResetPlanAdapter(object : RecyclerItemListener<Int> {
            override fun onItemClick(item: Int, position: Int, view: View) {}

            override fun onItemLongClick(item: Int, position: Int) {
                ResetPlanDialog(this@PlanActivity, item).show()
            }
        }) as ItemViewBinder<Int, *>)
    }

    override fun initData() {
        refreshPlan(false)
    }

    override fun initListeners() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Shows the plan's days again; after a [reset] from the first day on. */
    fun refreshPlan(reset: Boolean) {
        val source = LevelPlanSource(WorkoutProgressUtils.getSavedProgressIndex(this).coerceAtLeast(0), this)
        supportActionBar?.title = getString(LEVEL_TITLES[source.courseId.coerceAtMost(LEVEL_TITLES.size - 1)])
        adapter.register(DayVo::class.java, DayAdapter(source, R.layout.item_plan_day, object : RecyclerItemListener<DayVo> {
            override fun onItemClick(item: DayVo, position: Int, view: View) {}

            override fun onItemLongClick(item: DayVo, position: Int) = openDay(source, source.dayList.indexOf(item))
        }))
        val items = ArrayList<Any>()
        source.dayList.chunked(DAYS_A_WEEK).forEachIndexed { week, days ->
            val done = days.indices.count { source.dayProgress(week * DAYS_A_WEEK + it) >= 100 }
            items.add(SectionHeader((week + 1).toString(), done, days.size))
            items.addAll(days)
        }
        items.add(source.courseId)
        adapter.items = items
        adapter.notifyDataSetChanged()
        if (reset) planRecyclerView.scrollToPosition(0)
    }

    private fun openDay(source: LevelPlanSource, dayIndex: Int) {
        if (dayIndex < 0) return
        val days = source.dayList
        val day = days[dayIndex]
        val item = PlanItem(source.progress, "", "", source.courseId, "", dayIndex, source.actionCount(day), days.size, day, source.completedDays)
        WorkoutCardHelper.openCard(this, item, 7)
    }

    companion object {
        private const val DAYS_A_WEEK = 7
        private val LEVEL_TITLES = intArrayOf(R.string.beginner, R.string.intermediate, R.string.advanced)
    }
}
