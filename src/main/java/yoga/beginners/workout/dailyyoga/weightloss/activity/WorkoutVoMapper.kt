/*
 * Builds a WorkoutVo from the manager's exercise and action-frame maps. Each exercise becomes one
 * ActionListVo, in map value order, with a rest of 10 and a duration chosen from the course type,
 * the unit and the typeIds.
 */
@file:JvmName("WorkoutVoMapper")

package yoga.beginners.workout.dailyyoga.weightloss.activity

import analytics.AppContextHolder
import app.common.StringDecoder
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import workout.WorkoutManager
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender

fun WorkoutManager.toWorkoutVo(trainId: Long): WorkoutVo {
    val map = getExerciseVoMap(AppContextHolder.getContext())
    val map1 = getActionFramesMap(AppContextHolder.getContext())
    val exerciseVoList = map.values.toList()
    val isYoga1 = CourseRecommender.isYogaPlanCourse(trainId)
    val actions = ArrayList<ActionListVo>(exerciseVoList.size)
    for (exerciseVo in exerciseVoList) {
        val actionListVo = ActionListVo()
        actionListVo.actionId = exerciseVo.id
        actionListVo.rest = 10
        if (isYoga1) {
            actionListVo.unit = StringDecoder.decode("", "")
            // 20 when the exercise has any typeIds, otherwise 30.
            actionListVo.time = if (!exerciseVo.typeIds.isNullOrEmpty()) 20 else 30
        } else if (exerciseVo.unit.also { actionListVo.unit = it } == StringDecoder.decode("", "")) {
            actionListVo.time = if (!exerciseVo.typeIds.isNullOrEmpty()) 20 else 30
        } else {
            actionListVo.time = 10
        }
        if (actionListVo.unit != StringDecoder.decode("", "")) {
            // Alternating exercises get double time, so 10 becomes 20 and 30 becomes 60.
            if (exerciseVo.alternation) {
                actionListVo.time *= 2
            }
        }
        actions.add(actionListVo)
    }
    return WorkoutVo(100000L, actions, map1, map)
}
