package plan

import android.content.Context
import com.google.gson.avo.DayVo
import workout.WorkoutManager

/** The plan of level [courseId] (0 beginner, 1 intermediate, 2 advanced). */
class LevelPlanSource(override val courseId: Int, private val context: Context) : PlanSource() {

    private val planId: Long = PlanUtils.getPlanId(context, courseId)

    override val dayList: List<DayVo> by lazy { WorkoutManager.getInstance().getDays(context, planId) ?: emptyList() }

    override fun dayProgress(dayIndex: Int): Int = PlanUtils.getDayProgress(context, planId, dayIndex)

    /** The progress (0 to 100) of [day], one of this plan's days. */
    fun getExerciseProgress(day: DayVo): Int = dayList.indexOf(day).let { if (it < 0) 0 else dayProgress(it) }
}
