package query

import android.content.Context
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import workouts.Analytics

/** What the search screen searches: the app's workouts ([searchSource]) and workout lists ([searchExtras]). */
class SearchParams private constructor(
    private val workouts: Map<Long, WorkoutData>,
    private val workoutLists: Map<Long, WorkoutListData>,
) {

    fun searchSource(): Map<Long, WorkoutData> = workouts

    fun searchExtras(): Map<Long, WorkoutListData> = workoutLists

    /** Builds the parameters from the app's workout catalogue (none without a context). */
    class Builder(private val context: Context?) {
        fun build(): SearchParams {
            val context = context ?: return SearchParams(emptyMap(), emptyMap())
            val workouts = Analytics.loadWorkoutData(context, emptyMap())
            return SearchParams(workouts, Analytics.loadWorkoutLists(context, workouts, emptyMap()))
        }
    }
}
