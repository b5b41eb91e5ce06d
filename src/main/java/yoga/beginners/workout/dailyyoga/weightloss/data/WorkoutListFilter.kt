/*
 * Returns the locally loaded workout lists whose id is in targetListIds and which contain a
 * workout with the same id as workoutData, kept in load order.
 */
package yoga.beginners.workout.dailyyoga.weightloss.data

import workouts.Analytics
import android.content.Context
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData

object WorkoutListFilter {

    fun filterWorkoutLists(context: Context, workoutData: WorkoutData): List<WorkoutListData> {
        val targetListIds = listOf(*arrayOf<Long>())
        // The lists are loaded fresh from Analytics on each call, with empty maps passed to both
        // loads.
        val localLists = Analytics.loadWorkoutLists(
            context,
            Analytics.loadWorkoutData(context, emptyMap()),
            emptyMap()
        ).values

        val filteredLists = mutableListOf<WorkoutListData>()

        for (list in localLists) {
            if (list.id in targetListIds) {
                val workoutDataList = list.workoutDataList
                if (!workoutDataList.isEmpty()) {
                    for (item in workoutDataList) {
                        if (item.id == workoutData.id) {
                            filteredLists.add(list)
                            // Scanning stops at the first match, so each list is added at most
                            // once even if the workout appears in it twice.
                            break
                        }
                    }
                }
            }
        }

        return filteredLists
    }
}
