package app.dislike

import model.DislikeItem
import yoga.beginners.workout.dailyyoga.weightloss.like.DislikePref

/** Keeps the user's verdict on the exercises of a workout, in [DislikePref]. */
object DislikeRecorder {

    /**
     * Records [status] (0 liked, 1 disliked, 2 cleared) for exercise [actionId] of workout
     * [workoutId], in place of an earlier verdict on the same exercise.
     */
    @JvmStatic
    fun record(workoutId: Long, actionId: Int, status: Int) {
        val others = DislikePref.dislikes.filterNot { it.workoutId == workoutId && it.actionId == actionId }
        DislikePref.dislikes = others + DislikeItem(workoutId, actionId, status, System.currentTimeMillis())
    }
}
