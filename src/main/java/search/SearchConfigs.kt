package search

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import explore.ConfigGroupLoader
import workouts.Analytics

/**
 * Readies the search screen: the workouts and lists handed in, or else the app's whole catalogue, are loaded
 * in the background and given to [SearchPresenter.setData]; then [callback] hears the workouts on the main
 * thread.
 */
object SearchConfigs {

    @JvmStatic
    fun load(
        loader: ConfigGroupLoader,
        context: Context,
        presenter: SearchPresenter,
        workoutMap: Map<Long, WorkoutData>?,
        workoutListMap: Map<Long, WorkoutListData>?,
        callback: (List<WorkoutData>) -> Unit,
    ) {
        val appContext = context.applicationContext
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val workouts = Analytics.loadWorkoutData(appContext, workoutMap ?: emptyMap())
            val lists = Analytics.loadWorkoutLists(appContext, workouts, workoutListMap ?: emptyMap())
            handler.post {
                presenter.setData(workouts, lists)
                callback(workouts.values.toList())
            }
        }.start()
    }
}
