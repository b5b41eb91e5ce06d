package yoga.beginners.workout.dailyyoga.weightloss.utils

import com.google.gson.avo.ActionListVo
import app.state.ExerciseUtils
import app.common.StringDecoder
import kotlin.math.max

/** Parses Pair(day, actionId) from the text after the first 20 characters. */
fun parseDayAndId(dayAndId: String): Pair<Long, Int> {
    val v = dayAndId.substring(20).split(StringDecoder.decode("", ""))
    return Pair(v[0].toLong(), v[1].toInt())
}

/** Converts the action time when the two actions use different unit types. */
fun convertActionTime(oldActionListVo: ActionListVo, newActionListVo: ActionListVo) {
    val isFromNormal = ExerciseUtils.isTimedUnit(oldActionListVo.unit)
    if (isFromNormal != ExerciseUtils.isTimedUnit(newActionListVo.unit)) {
        if (!isFromNormal) {
            newActionListVo.time = oldActionListVo.time * 3
        } else {
            newActionListVo.time = max(5, oldActionListVo.time / 3)
            if (newActionListVo.time % 2 != 0) {
                newActionListVo.time = newActionListVo.time + 1
            }
        }
    }
}
