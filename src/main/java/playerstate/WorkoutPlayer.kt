package playerstate

import android.content.Context
import challenge.ChallengeSession
import com.google.gson.avo.ActionListVo
import playercallback.WorkoutDataProvider
import yoga.beginners.workout.dailyyoga.weightloss.utils.EditReplaceWorkoutPlanSp

/**
 * The workout player's session: the shared [ChallengeSession] with where it begins ([prepare]), the
 * exercises replaced in the workout, and the time and calories of what has been done.
 */
class WorkoutPlayer private constructor(private val provider: WorkoutDataProvider) :
    ChallengeSession(provider.getWorkout()) {

    /** One step of the session: [position] is the id of its exercise. */
    class Step(val position: Int)

    /** The exercises replaced in the workout: old exercise id to its replacement. */
    var alternativeActions: Map<Int, EditReplaceWorkoutPlanSp.ReplaceEntry> = emptyMap()
        private set

    val currentAction: ActionListVo
        get() = currentAction()

    private val startedAt = System.currentTimeMillis()
    private var exerciseMillis = 0L
    private var calories = 0.0

    /** Reads the replacements and moves to the exercise the stored progress stopped at. */
    fun prepare() {
        alternativeActions = EditReplaceWorkoutPlanSp(workoutVo.workoutId).getReplaceMap()
        val progress = provider.getStartProgress()
        if (progress in 1..99) {
            updateSetIndex((progress * actionList.size + 99) / 100)
        }
    }

    /** Moves the session to the exercise at [index]. */
    fun updateSetIndex(index: Int) {
        if (actionList.isEmpty()) return
        this.index = index.coerceIn(0, actionList.size - 1)
        currentProgress = 0
    }

    fun currentStep(): Step = Step(currentAction().actionId)

    /** Counts [millis] of exercising at the exercise at [index], with the calories it burns. */
    fun recordExercise(index: Int, millis: Long) {
        val action = actionList.getOrNull(index) ?: return
        exerciseMillis += millis
        val perSecond = workoutVo.exerciseVoMap?.get(action.actionId)?.caloriesPerSec ?: 0.0
        calories += perSecond * millis / 1000.0
    }

    /** Seconds since the session began. */
    fun getDurationSeconds(): Int = ((System.currentTimeMillis() - startedAt) / 1000).toInt()

    /** Seconds spent exercising. */
    fun getExerciseSeconds(): Int = (exerciseMillis / 1000).toInt()

    override fun totalExercisedTime(): Int = getExerciseSeconds()

    fun getCalories(): Double = calories

    companion object {
        @JvmStatic
        fun create(context: Context, provider: WorkoutDataProvider): WorkoutPlayer = WorkoutPlayer(provider)
    }
}
