package yoga.beginners.workout.dailyyoga.weightloss.datasync

import android.content.Context
import org.json.JSONArray

/** Merges the workout history kept on the server with this device's: every record of both, each once. */
class WorkoutMerger private constructor() {

    fun mergeWorkouts(context: Context, remote: JSONArray, local: JSONArray): JSONArray {
        val merged = JSONArray()
        val seen = HashSet<String>()
        for (array in listOf(local, remote)) {
            for (i in 0 until array.length()) {
                val record = array.get(i)
                if (seen.add(record.toString())) merged.put(record)
            }
        }
        return merged
    }

    companion object {
        private val instance = WorkoutMerger()

        @JvmStatic
        fun getInstance(): WorkoutMerger = instance
    }
}
