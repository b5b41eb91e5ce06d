/*
 * Extension functions on WorkoutManager that build a WorkoutVo for a plan id and workout index.
 * Ids that PlanIdChecker accepts are read from MyPlanDataHelper. Other ids first try the actions
 * saved through EditedWorkoutPlanSp and fall back to the saved workout when there are none. The
 * action list is then deep-copied through a Gson round trip, so callers get new ActionListVo
 * objects. loadWorkoutVo may return null, requireWorkoutVo throws in that case, and
 * loadWorkoutVoOrDefault always returns a value. saveActions writes to the same store the loaders
 * read first.
 */
package workout

import analytics.AppContextHolder
import com.google.android.utils.EditedWorkoutPlanSp
import com.google.android.utils.MyPlanDataHelper
import com.google.android.utils.ParameterizedTypeImpl
import com.google.gson.Gson
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import plan.PlanIdChecker

/**
 * Throws NullPointerException when loadWorkoutVo finds nothing.
 */
fun WorkoutManager.requireWorkoutVo(planId: Long, workoutId: Int): WorkoutVo =
    loadWorkoutVo(planId, workoutId)!!

fun WorkoutManager.loadWorkoutVo(planId: Long, workoutId: Int): WorkoutVo? {
    // An unknown plan here yields an empty action list, not null.
    if (PlanIdChecker.isPlanId(planId)) {
        val exerciseVoMap = getExerciseVos(AppContextHolder.getAppContext())
        val actionFramesMap = getActionFrames(AppContextHolder.getAppContext())
        val vo = MyPlanDataHelper.getPlan(planId)
        val actions = vo?.actions ?: arrayListOf()
        return WorkoutVo(planId, actions, actionFramesMap, exerciseVoMap)
    }
    // A non-empty list means user edits exist for this plan and index, and they take precedence
    // over the saved workout.
    val planAction = EditedWorkoutPlanSp(planId, workoutId).getPlanActions()

    val vo =
        if (planAction.isEmpty()) loadSavedWorkoutVo(AppContextHolder.getAppContext(), planId, workoutId)
        else loadWorkoutVoWithActions(AppContextHolder.getAppContext(), planId, planAction)
    if (vo != null) {
        // Shadows the parameter: the id stored in the loaded vo is the one returned.
        val workoutId = vo.workoutId
        var dataList: List<ActionListVo> = vo.dataList
        // Deep copy through a JSON round trip; the original list is kept if that fails
        try {
            val gson = Gson()
            // The !! sits inside the try, so a null from fromJson is caught as well, and the
            // uncopied list is kept.
            dataList = gson.fromJson<List<ActionListVo>>(
                gson.toJson(dataList), ParameterizedTypeImpl(ActionListVo::class.java)
            )!!
        } catch (e: Throwable) {
        }
        val actionFramesMap = vo.actionFramesMap
        val exerciseVoMap = vo.exerciseVoMap

        return WorkoutVo(workoutId, dataList, actionFramesMap, exerciseVoMap)
    }
    return null
}

/**
 * Never returns null: a missing workout gives planId as the id and an empty action list.
 */
fun WorkoutManager.loadWorkoutVoOrDefault(planId: Long, workoutId: Int): WorkoutVo {
    val exerciseVoMap = getExerciseVos(AppContextHolder.getAppContext())
    val actionFramesMap = getActionFrames(AppContextHolder.getAppContext())
    // This id builds one action per exercise in the map, each with 10 s rest. A unit of "s" gets a
    // time of 30; any other unit gets 10.
    if (planId == 100000L) {
        val dataList: List<ActionListVo> = exerciseVoMap.values.toList().map { exerciseVo ->
            ActionListVo().apply {
                actionId = exerciseVo.id
                rest = 10
                unit = exerciseVo.unit
                time = if (unit == "s") 30 else 10
            }
        }
        return WorkoutVo(100000L, dataList, actionFramesMap, exerciseVoMap)
    }
    if (PlanIdChecker.isPlanId(planId)) {
        val vo = MyPlanDataHelper.getPlan(planId)
        val actions = vo?.actions ?: arrayListOf()
        return WorkoutVo(planId, actions, actionFramesMap, exerciseVoMap)
    }
    val planAction = EditedWorkoutPlanSp(planId, workoutId).getPlanActions()

    val vo =
        if (planAction.isEmpty()) loadSavedWorkoutVo(AppContextHolder.getAppContext(), planId, workoutId)
        else loadWorkoutVoWithActions(AppContextHolder.getAppContext(), planId, planAction)
    // Falls back to planId when neither the edited nor the saved source produced a workout.
    val resultWorkoutId = vo?.workoutId ?: planId
    var dataList: List<ActionListVo> = vo?.dataList ?: arrayListOf()
    // Deep copy through a JSON round trip; the original list is kept if that fails
    try {
        val gson = Gson()
        dataList = gson.fromJson<List<ActionListVo>>(
            gson.toJson(dataList), ParameterizedTypeImpl(ActionListVo::class.java)
        )!!
    } catch (e: Throwable) {
    }
    return WorkoutVo(
        resultWorkoutId,
        dataList,
        actionFramesMap,
        exerciseVoMap
    )
}

/**
 * The index is used as the workout index key of EditedWorkoutPlanSp, the same key the loaders pass
 * as workoutId.
 */
fun WorkoutManager.saveActions(
    planId: Long, index: Int, actions: List<ActionListVo>
) {
    EditedWorkoutPlanSp(planId, index).saveActions(actions, false)
}
