package analytics

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.avo.module.WorkoutData
import explore.WorkoutDataStore

/**
 * Fetches a workout that is not part of a plan (a recent one) before its preview opens. No workout server is
 * part of this build: the workout comes from the app's own workout store, and the callback hears it (or null)
 * on the main thread.
 */
object AppStarterAnalytics {

    @JvmStatic
    fun fetchWorkout(context: Context, workoutId: Long, callback: (WorkoutData?) -> Unit) {
        val appContext = context.applicationContext
        Thread {
            val workout = WorkoutDataStore.getWorkoutData(appContext, workoutId)
            Handler(Looper.getMainLooper()).post { callback(workout) }
        }.start()
    }
}
