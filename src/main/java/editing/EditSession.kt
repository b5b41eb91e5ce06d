package editing

import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo

/**
 * The day being edited, shared by the edit screen and the replace screen it opens: [editingWorkout]
 * is the edited day, [originalAction] the exercise chosen for replacing and [replaceAction] the one
 * that takes its place (the replace screen changes it; the edit screen then puts it in the list).
 */
object EditSession {

    lateinit var editingWorkout: WorkoutVo

    var originalAction: ActionListVo? = null

    var replaceAction: ActionListVo? = null

    /** The day being edited (for the replace screen). */
    fun getWorkout(): WorkoutVo = editingWorkout

    /** The exercise being replaced, changed in place by the replace screen. */
    fun getCurrentAction(): ActionListVo? = replaceAction

    /** Whether an edit screen has handed over a day and an exercise to replace. */
    fun isReady(): Boolean = ::editingWorkout.isInitialized && replaceAction != null
}
