package plan

import com.google.gson.avo.DayVo

/**
 * A plan's days and how far the user has come in them: a day is done when its progress reaches 100.
 */
abstract class PlanSource {

    /** The plan's level (0 beginner, 1 intermediate, 2 advanced). */
    abstract val courseId: Int

    /** The plan's days, in order. */
    abstract val dayList: List<DayVo>

    /** The progress (0 to 100) of day [dayIndex]. */
    abstract fun dayProgress(dayIndex: Int): Int

    fun getPlanType(): Int = courseId

    fun getDays(): List<DayVo> = dayList

    val completedDays: Int get() = dayList.indices.count { dayProgress(it) >= 100 }

    /** The share of the plan's days that are done, in percent. */
    val progress: Double get() = if (dayList.isEmpty()) 0.0 else completedDays * 100.0 / dayList.size

    val daysLeft: Int get() = dayList.size - completedDays

    /** The first day not yet done, or -1 once all are. */
    val currentDayIndex: Int get() = dayList.indices.firstOrNull { dayProgress(it) < 100 } ?: -1

    /** The number of actions of [day]. */
    fun actionCount(day: DayVo): Int = day.dayList.size
}
