package app.calendar

import com.google.gson.avo.DayVo

/**
 * A plan's card: how far the plan of level [courseId] (0 beginner, 1 intermediate, 2 advanced) has
 * come ([progress] in percent, [completed] of [total] days, the text of the days left), its title,
 * and the day to do next ([dayIndex], -1 once all are done) with that day's workout [day].
 */
class PlanItem(
    val progress: Double,
    val progressText: String,
    val daysLeftText: String,
    val courseId: Int,
    val title: String,
    val dayIndex: Int,
    val actionCount: Int,
    val total: Int,
    val day: DayVo,
    val completed: Int,
) {
    /** The plan's level: the same number as [courseId]. */
    val level: Int get() = courseId

    /** The plan level that the onboarding chose: the same number as [courseId]. */
    val guideDay: Int get() = courseId

    /** The plan's number of days. */
    val count: Int get() = total

    fun getCurrentDay(): Int = dayIndex

    fun getCompletedDays(): Int = completed
}
