/*
 * Builds a LiveActionPlayer for the given context and uid (null passes through) and turns its
 * enabled override off before returning it.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import app.action.ActionPlayer2
import app.common.LiveActionPlayer

object TaskFactory {

    fun createTask(context: Context, uid: Long?): ActionPlayer2 {
        val task = LiveActionPlayer(context, uid)
        task.setEnabledOverride(false)
        return task
    }
}
