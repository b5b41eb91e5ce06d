package search

import android.app.Activity
import android.content.Context
import com.google.gson.avo.module.DisSearchConfigAdapter
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData

/** What the search screen does with the workouts it searches: find them by text, open a hit, leave. */
interface SearchPresenter {

    /** The workouts and workout lists to search. */
    fun setData(workouts: Map<Long, WorkoutData>, workoutLists: Map<Long, WorkoutListData>)

    /** The workouts and lists whose name holds [query], the matched text drawn in [highlightColor]. */
    fun search(highlightColor: Int, query: String): List<DisSearchConfigAdapter.SearchResultVo?>?

    fun openWorkout(context: Context, workout: WorkoutData)

    fun openWorkoutList(context: Context, workoutList: WorkoutListData)

    fun exit(activity: Activity)
}
