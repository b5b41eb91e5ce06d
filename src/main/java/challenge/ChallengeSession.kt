package challenge

import com.google.gson.avo.ActionListVo
import com.google.gson.avo.LikeAndDislikeHelper
import com.google.gson.avo.WorkoutVo
import exercise.model.ExerciseVo

/**
 * The workout player's shared session, handed to the player's pages and their helpers: the
 * workout being played and how far it has got.
 */
open class ChallengeSession(val workoutVo: WorkoutVo, startIndex: Int = 0) {

    protected var index = startIndex

    /** Seconds (timed exercises) or repetitions done of the current exercise. */
    var currentProgress = 0

    /** Whether the count of the current exercise follows the page's own timer. */
    var cycleMode = true

    init {
        // Likes and dislikes are kept per position of the workout being played.
        LikeAndDislikeHelper.clear()
    }

    /** The exercises in play order. */
    val actionList: List<ActionListVo>
        get() = workoutVo.dataList

    fun currentIndex(): Int = index

    fun currentAction(): ActionListVo = actionList[index]

    /** The details of the current exercise; an empty one when the workout carries none. */
    fun currentExercise(): ExerciseVo =
        workoutVo.exerciseVoMap?.get(currentAction().actionId) ?: ExerciseVo().apply { id = currentAction().actionId; name = "" }

    fun isCycleMode(): Boolean = cycleMode

    /** Seconds spent exercising so far; a session that keeps no time has none. */
    open fun totalExercisedTime(): Int = 0

    fun isLast(): Boolean = index >= actionList.size - 1

    /** Moves on to the next exercise; false after the last one. */
    fun next(): Boolean {
        if (isLast()) return false
        index++
        currentProgress = 0
        return true
    }

    /** Goes back to the exercise before; false at the first one. */
    fun previous(): Boolean {
        if (index == 0) return false
        index--
        currentProgress = 0
        return true
    }
}
