package workoutdata

import analytics.AppContextHolder
import android.content.Context
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.DayVo
import com.google.gson.avo.WorkoutVo
import loader.WorkoutLoader
import workout.WorkoutManager

/** The workout player's way to the workouts (kept by [WorkoutManager]): the days of a plan and a day ready to play. */
class WorkoutData private constructor() {

    interface Callback {
        fun onSuccess(vo: WorkoutVo)
        fun onError(msg: String)
    }

    /** The days of the workout [workoutId]. */
    fun getPlanDays(context: Context, workoutId: Long): List<DayVo> = WorkoutManager.getInstance().getDays(context, workoutId)

    /** Loads day [day] of the workout [workoutId]. */
    fun dayWorkoutLoader(context: Context, workoutId: Long, day: Int): WorkoutLoader? =
        WorkoutLoader { WorkoutManager.getInstance().getWorkoutVo(context, workoutId, day) }

    /** Loads the workout [workoutId] with the exercises [actions] (an edited day). */
    fun editedWorkoutLoader(context: Context, workoutId: Long, actions: List<ActionListVo?>): WorkoutLoader? =
        WorkoutLoader { WorkoutManager.getInstance().getEditedWorkoutVo(context, workoutId, actions.filterNotNull()) }

    companion object {
        private val instance = WorkoutData()

        @JvmStatic
        fun getInstance(): WorkoutData = instance
    }
}

/** Day [day] of the workout [workoutId], ready to play; null when it cannot be loaded. */
fun WorkoutData.getWorkoutOfDay(workoutId: Long, day: Int): WorkoutVo? =
    WorkoutManager.getInstance().getWorkoutVo(AppContextHolder.getContext(), workoutId, day)
