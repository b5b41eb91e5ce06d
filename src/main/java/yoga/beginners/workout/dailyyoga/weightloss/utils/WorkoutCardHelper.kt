/*
 * Turns plan data into progress cards and opens the matching screen when a card is tapped.
 * buildProgressCard reads a PlanSource into a PlanItem, and openCard routes that item to
 * PlanActivity or, through openWorkoutIntro, reloads the course's days from WorkoutManager and
 * opens a rest-day or exercise intro screen. The other functions choose cover and thumbnail paths,
 * level artwork and a day subtitle, and the image paths change for three course ids when
 * RemoteConfigStore marks the session primary.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import analytics.AppContextHolder
import app.calendar.PlanItem
import app.common.StringDecoder
import app.settings.WorkoutProgressUtils
import app.state.ExerciseUtils
import com.google.gson.avo.DayVo
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import explore.CoverImageLoader
import plan.LevelPlanSource
import plan.PlanSource
import plan.PlanUtils
import workout.WorkoutManager
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroRestActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender

object WorkoutCardHelper {
    /**
     * The loop stops at the first day with a positive count, so days with 0, 0, 12 and 15 actions
     * give 12, and an empty day list gives 0.
     */
    private fun sumActionCount(provider: PlanSource): Int {
        var count = 0
        if (!provider.dayList.isEmpty()) {
            val dayList = provider.dayList
            for (i in dayList.indices) {
                count += provider.actionCount(provider.dayList[i])
                if (count > 0) {
                    break
                }
            }
        }
        return count
    }

    private fun openPlanActivity(activity: Activity, courseId: Int, dayIndex: Int) {
        val intent = Intent(activity, PlanActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), courseId)
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        intent.putExtra(StringDecoder.decode("", ""), dayIndex)
        activity.startActivity(intent)
    }

    private fun openWorkoutIntro(activity: Activity, requestedCourseId: Int, dayIndex: Int, isTrainingData: Int) {
        // requestedCourseId is mapped to the stored course id used for loading days and filling
        // WorkoutData, while the cover art below still uses requestedCourseId.
        val actualCourseId: Long = PlanUtils.getCourseId(activity, requestedCourseId)
        val dayList = WorkoutManager.getInstance().loadDays(activity, actualCourseId)
        // Nothing happens when the loaded list is empty or dayIndex is outside it. A day with no
        // actions counts as a rest day, so its index is saved as progress and the rest screen
        // opens; otherwise a single WorkoutData goes to the intro screen.
        if (!isCollectionEmpty(dayList) && dayIndex >= 0 && dayIndex < dayList.size) {
            if (dayList[dayIndex].dayList.isEmpty()) {
                WorkoutProgressUtils.saveProgressCode(activity, dayIndex)
                val workoutData = WorkoutData()
                workoutData.id = actualCourseId
                workoutData.day = dayIndex
                LWActionIntroRestActivity.launch(activity, workoutData, isTrainingData)
                return
            }
            val workoutData = WorkoutData()
            workoutData.id = actualCourseId
            workoutData.day = dayIndex
            workoutData.videoLockType = 0
            val recommender = CourseRecommender
            workoutData.content = activity.getString(recommender.getDescriptionRes(actualCourseId))
            workoutData.name = recommender.getDayString(activity, dayIndex)
            workoutData.coverImage = CoverImageLoader.getCover(activity, ExerciseUtils.getLevelImageRes(WorkoutProgressUtils.isMale(activity), requestedCourseId))
            val workoutListData = WorkoutListData()
            workoutListData.workoutDataList.add(workoutData)
            LWActionIntroActivity.startWithExtras(
                activity, 0, workoutListData, isTrainingData,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                isTrainingData
            )
        }
    }

    fun openCard(activity: Activity, cardVo: PlanItem, isTrainingData: Int) {
        // A dayIndex of -1 marks a card with no chosen day, so the plan screen opens instead of a
        // workout intro.
        if (cardVo.dayIndex != -1) {
            openWorkoutIntro(activity, cardVo.courseId, cardVo.dayIndex, isTrainingData)
        } else {
            openPlanActivity(activity, cardVo.courseId, isTrainingData)
        }
    }

    fun getCoverUrl(item: WorkoutData): String {
        // When the session is primary, ids 747, 651 and 652 get a fixed path such as /651_head,
        // and every other case returns coverImage, which throws if it is null.
        if (RemoteConfigStore.isSessionPrimary(AppContextHolder.getContext())) {
            if (item.id == 747L) {
                return "/" + item.id + "_head"
            }
            return if (item.id == 651L) {
                "/" + item.id + "_head"
            } else if (item.id != 652L) {
                item.coverImage!!
            } else {
                "/" + item.id + "_head"
            }
        }
        return item.coverImage!!
    }

    /**
     * Uses the same id rule as getCoverUrl with a _recent suffix, and otherwise returns thumbnail
     * with modImage as the fallback, which may itself be null.
     */
    fun getThumbUrl(item: WorkoutData): String? {
        if (RemoteConfigStore.isSessionPrimary(AppContextHolder.getContext())) {
            if (item.id == 747L) {
                return "/" + item.id + "_recent"
            }
            return if (item.id == 651L) {
                "/" + item.id + "_recent"
            } else if (item.id != 652L) {
                if (item.thumbnail != null) item.thumbnail else item.modImage
            } else {
                "/" + item.id + "_recent"
            }
        }
        return if (item.thumbnail != null) item.thumbnail else item.modImage
    }

    /**
     * Levels 1 and 2 pick intermediate and advanced art, and any other value, including 0 or a
     * negative number, falls back to beginner art from the set chosen by isMale.
     */
    fun getLevelImageRes(context: Context, level: Int): Int {
        if (WorkoutProgressUtils.isMale(context)) {
            return when (level) {
                1 -> R.drawable.img_inter_man
                2 -> R.drawable.img_advanced_man
                else -> R.drawable.img_beginner_man
            }
        }
        return when (level) {
            1 -> R.drawable.img_inter_woman
            2 -> R.drawable.img_advanced_woman
            else -> {
                R.drawable.img_beginner_woman
            }
        }
    }

    fun getDaySubtitle(context: Context, day: DayVo, actionNum: String, durationSeconds: Int): String? {
        // Seconds are rounded to whole minutes, so 90 gives 2 and 89 gives 1, and the minutes and
        // exercise strings are joined with nothing between them before title casing.
        val minutes = Math.round(durationSeconds / 60.0).toInt().toString()
        return if (day.dayList.size <= 0) context.getString(R.string.td_rest_day) else TextFormatter.toTitleCase(context.getString(R.string.x_mins, minutes) + "" + context.getString(R.string.x_exercises, actionNum))
    }

    fun getProgressCard(context: Context, courseId: Int): PlanItem? {
        return buildProgressCard(context, LevelPlanSource(courseId, context))
    }

    fun buildProgressCard(context: Context, dayItemDataProvider: PlanSource): PlanItem? {
        try {
            // English symbols keep the number format independent of the device locale, and a %
            // sign is added when the PlanItem is built.
            val plainString = DecimalFormat(StringDecoder.decode("", ""), DecimalFormatSymbols(Locale.ENGLISH)).format(dayItemDataProvider.progress).replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            val daysLeft = dayItemDataProvider.daysLeft
            // Zero days left shows the well-done text, more than one shows the plural string, and
            // exactly one or any negative value shows the singular string.
            val daysLeftText = if (daysLeft == 0) {
                context.getString(R.string.well_done)
            } else if (daysLeft > 1) {
                context.getString(R.string.xx_days_left, "" + daysLeft)
            } else {
                context.getString(R.string.xx_day_left, "" + daysLeft)
            }
            val totalActionCount = sumActionCount(dayItemDataProvider)
            val totalDays = dayItemDataProvider.dayList.size
            val currentDayIndex = dayItemDataProvider.currentDayIndex
            // A negative currentDayIndex selects the last day, so index -1 with 30 days uses
            // dayList[29], and the last argument counts finished days, for example 30 - 12 = 18.
            // An empty day list or an index that is too large throws, and the catch then returns
            // null.
            return PlanItem(
                dayItemDataProvider.progress,
                "$plainString%",
                daysLeftText,
                dayItemDataProvider.courseId,
                CourseRecommender.getCourseDescription(context, dayItemDataProvider.courseId, "\n"),
                currentDayIndex,
                totalActionCount,
                totalDays,
                if (currentDayIndex < 0) dayItemDataProvider.dayList[totalDays - 1] else dayItemDataProvider.dayList[currentDayIndex],
                totalDays - daysLeft
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
