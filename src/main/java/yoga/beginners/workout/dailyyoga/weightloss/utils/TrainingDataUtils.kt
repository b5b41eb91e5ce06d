/*
 * Preloads the progress card for the saved progress index and the workout data for four video
 * types into shared fields, working off the main thread. preLoad returns at once, so dataSource
 * and trainingList are complete only after the launched coroutine finishes.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import app.calendar.PlanItem
import com.google.gson.avo.module.WorkoutData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.settings.WorkoutProgressUtils
import workouts.Analytics

object TrainingDataUtils {

    var trainingList: MutableList<WorkoutData> = ArrayList()
        private set
    var dataSource: PlanItem? = null

    /**
     * Only non-null results are appended, so trainingList can end with fewer than four items.
     */
    private fun addTrainingData(dataList: MutableList<WorkoutData>, videoType: Long) {
        val trainingData = Analytics.getWorkoutData(AppContextHolder.context, videoType)
        if (trainingData != null) {
            dataList.add(trainingData)
        }
    }

    // 预加载
    fun preLoad() {
        CoroutineScope(Dispatchers.Default).launch {
            dataSource = WorkoutCardHelper.getProgressCard(
                AppContextHolder.context,
                WorkoutProgressUtils.getSavedProgressIndex(AppContextHolder.context)
            )
            trainingList.clear()
            addTrainingData(trainingList, 747L)
            addTrainingData(trainingList, 746L)
            addTrainingData(trainingList, 651L)
            addTrainingData(trainingList, 652L)
        }
    }
}
