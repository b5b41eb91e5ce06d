package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseActivity
import app.calendar.PlanItem
import app.settings.WorkoutProgressUtils
import butterknife.ButterKnife
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.avo.DayVo
import plan.LevelPlanSource
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper

/**
 * The plan page: the days of the plan the user follows (the level kept as the saved progress index), each
 * with its state (done, the day to do next, a rest day). A day opens its workout preview, or the rest day.
 * Its views are bound by PlanActivity_ViewBinding; ResetPlanDialog, shown over it, calls [refreshPlan].
 */
class PlanActivity : BaseActivity() {

    lateinit var planRecyclerView: RecyclerView
    lateinit var viewStub: ViewStub
    lateinit var appBarLayout: AppBarLayout

    private val adapter = DayAdapter()

    override fun getLayoutId(): Int = R.layout.activity_plan

    override fun getPageName(): String = "PlanActivity"

    override fun initViews() {
        ButterKnife.bind(this)
        planRecyclerView.layoutManager = LinearLayoutManager(this)
        planRecyclerView.adapter = adapter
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
        adapter.show(source)
        if (reset) planRecyclerView.scrollToPosition(0)
    }

    private fun openDay(source: LevelPlanSource, dayIndex: Int) {
        val days = source.dayList
        val day = days[dayIndex]
        val item = PlanItem(source.progress, "", "", source.courseId, "", dayIndex, source.actionCount(day), days.size, day, source.completedDays)
        WorkoutCardHelper.openCard(this, item, 7)
    }

    companion object {
        private val LEVEL_TITLES = intArrayOf(R.string.beginner, R.string.intermediate, R.string.advanced)
    }

    private inner class DayAdapter : RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

        private var source: LevelPlanSource? = null

        fun show(source: LevelPlanSource) {
            this.source = source
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = source?.dayList?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder =
            DayViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plan_day, parent, false))

        override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
            val source = source ?: return
            val day: DayVo = source.dayList[position]
            holder.nameView.text = WorkoutProgressUtils.getDayLabel(this@PlanActivity, position)
            holder.stateView.text = when {
                source.dayProgress(position) >= 100 -> getString(R.string.rp_complete)
                day.dayList.isEmpty() -> getString(R.string.rest_day)
                position == source.currentDayIndex -> getString(R.string.start)
                else -> getString(R.string.x_exercises, source.actionCount(day).toString())
            }
            holder.itemView.setOnClickListener { openDay(source, holder.bindingAdapterPosition) }
        }

        inner class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val nameView: TextView = view.findViewById(R.id.tv_day_name)
            val stateView: TextView = view.findViewById(R.id.tv_day_state)
        }
    }
}
