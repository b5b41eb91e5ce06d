package workouts

import android.content.Context
import com.google.gson.Gson
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import java.io.InputStreamReader

/**
 * The app's catalogue of workouts and workout collections. It ships as the asset
 * [CATALOG_ASSET]: the workouts, and the collections that name their workouts by id. The maps
 * handed in by a caller are laid over the catalogue: an entry of theirs replaces the one of the
 * same id.
 */
object Analytics {

    const val CATALOG_ASSET = "workouts/catalog.json"

    /** A collection as the catalogue holds it: its workouts by id. */
    private class ListEntry {
        var id: Long = 0
        var name: String? = null
        var content: String? = null
        var icon: String? = null
        var coverImage: String? = null
        var workoutIds: List<Long> = emptyList()
    }

    private class Catalog {
        var workouts: List<WorkoutData> = emptyList()
        var lists: List<ListEntry> = emptyList()
    }

    private fun readCatalog(context: Context): Catalog =
        InputStreamReader(context.assets.open(CATALOG_ASSET), Charsets.UTF_8).use {
            Gson().fromJson(it, Catalog::class.java)
        }

    /** Every workout of the catalogue by id, with [workoutDataMap] laid over them. */
    @JvmStatic
    fun loadWorkoutData(context: Context, workoutDataMap: Map<Long, WorkoutData>): Map<Long, WorkoutData> {
        val result = LinkedHashMap<Long, WorkoutData>()
        for (workout in readCatalog(context).workouts) {
            result[workout.id] = workout
        }
        result.putAll(workoutDataMap)
        return result
    }

    /** The catalogue's workout of this id, or null. */
    @JvmStatic
    fun getWorkoutData(context: Context, id: Long): WorkoutData? = readCatalog(context).workouts.firstOrNull { it.id == id }

    /** The catalogue's collection of this id, holding its workouts, or null. */
    @JvmStatic
    fun getWorkoutListData(context: Context, id: Long): WorkoutListData? =
        loadWorkoutLists(context, loadWorkoutData(context, emptyMap()), emptyMap())[id]

    /**
     * Every collection of the catalogue by id, each holding those of its workouts that
     * [workoutDataMap] has, in the catalogue's order; [workoutListDataMap] is laid over them.
     */
    @JvmStatic
    fun loadWorkoutLists(
        context: Context,
        workoutDataMap: Map<Long, WorkoutData>,
        workoutListDataMap: Map<Long, WorkoutListData>,
    ): Map<Long, WorkoutListData> {
        val result = LinkedHashMap<Long, WorkoutListData>()
        for (entry in readCatalog(context).lists) {
            val list = WorkoutListData()
            list.id = entry.id
            list.name = entry.name
            list.content = entry.content
            list.icon = entry.icon
            list.coverImage = entry.coverImage
            entry.workoutIds.mapNotNullTo(list.workoutDataList) { workoutDataMap[it] }
            result[list.id] = list
        }
        result.putAll(workoutListDataMap)
        return result
    }
}
