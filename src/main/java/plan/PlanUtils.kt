package plan

import analytics.AppContextHolder
import android.content.Context
import workout.WorkoutManager
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.ProgressPref

/** The plans' workout ids and the progress of a course's days. */
object PlanUtils {

    /** The workout id of the plan of level [planType]. */
    @JvmStatic
    fun getPlanId(context: Context?, planType: Int): Long = CourseRecommender.getPlanCourseId(planType)

    @JvmStatic
    fun getCourseId(context: Context?, level: Int): Long = getPlanId(context, level)

    /** The saved progress (0 to 100) of day [day] of workout [workoutId]. */
    @JvmStatic
    fun getDayProgress(context: Context?, workoutId: Long, day: Int): Int =
        ProgressPref.progressList.filter { it.workoutId == workoutId && it.day == day }.maxOfOrNull { it.progress } ?: 0

    /** The first day of workout [workoutId] not yet done, or -1 once all are. */
    @JvmStatic
    fun getCurrentDay(context: Context, workoutId: Long): Int {
        val days = WorkoutManager.getInstance().getDays(context, workoutId) ?: return 0
        return days.indices.firstOrNull { getDayProgress(context, workoutId, it) < 100 } ?: -1
    }

    /** The days of workout [workoutId] not yet done. */
    @JvmStatic
    fun getDaysLeft(context: Context, workoutId: Long): Int {
        val days = WorkoutManager.getInstance().getDays(context, workoutId) ?: return 0
        return days.indices.count { getDayProgress(context, workoutId, it) < 100 }
    }

    /** Whether workout [workoutId] is a plan of several days. */
    @JvmStatic
    fun isDailyPlan(workoutId: Long): Boolean =
        (WorkoutManager.getInstance().getDays(AppContextHolder.getContext(), workoutId)?.size ?: 0) > 1
}
