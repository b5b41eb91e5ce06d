/*
 * Converts a TdWorkout into the WorkoutData used for display. For course workouts a WorkoutData is
 * built on the spot from plan progress, string resources and a level-based cover image. For any
 * other id the result of WorkoutDataStore's lookup is returned as it is, which is why the return
 * type is nullable.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import app.settings.WorkoutProgressUtils
import app.state.ExerciseUtils
import com.google.gson.avo.module.WorkoutData
import explore.CoverImageLoader
import explore.WorkoutDataStore
import plan.PlanUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout

fun toWorkoutData(context: Context, workout: TdWorkout): WorkoutData? {
    // course workouts are built here, all others come from the workout store
    val isCourseWorkout = CourseRecommender.isCourseWorkout(workout.workoutId)
    if (isCourseWorkout){
        val workoutData = WorkoutData()
        workoutData.id = workout.workoutId
        workoutData.day = PlanUtils.getCurrentDay(context, workout.workoutId)
        workoutData.videoLockType = 0
        workoutData.content = context.getString(CourseRecommender.getDescriptionRes(workout.workoutId))
        // The plan index looked up for the id picks both the level name and the cover image. The
        // cover also depends on whether WorkoutProgressUtils reports the user as male.
        workoutData.name = ExerciseUtils.getLevelName(context, CourseRecommender.getPlanIndexForId(workout.workoutId))

        val preview = CoverImageLoader.getCover(context, ExerciseUtils.getLevelImageRes(WorkoutProgressUtils.isMale(context), CourseRecommender.getPlanIndexForId(workout.workoutId)))
        workoutData.coverImage =preview

        val dayLeft = PlanUtils.getDaysLeft(context, workout.workoutId)
        // For example, 0 days left shows well_done, 1 uses the singular xx_day_left with "1", and
        // 3 uses xx_days_left with "3". Negative counts also fall through to the plural string.
        workoutData.shortContent = when(dayLeft){
            0 -> context.getString(R.string.well_done)
            1-> context.getString(R.string.xx_day_left,dayLeft.toString())
            else -> context.getString(R.string.xx_days_left,dayLeft.toString())
        }
        return workoutData
    }
    return WorkoutDataStore.getInstance().getWorkoutData(context, workout.workoutId)

}
