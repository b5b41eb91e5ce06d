package app.training

import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.ViewGroup

/** Animates a page's change of layout: [begin] before the change, [end] after it. */
class TransitionHelper {

    fun begin(root: ViewGroup) {
        TransitionManager.beginDelayedTransition(root, AutoTransition())
    }

    /** Lays the changed page out again; the transition begun before animates to the result. */
    fun end(root: ViewGroup) {
        root.requestLayout()
    }
}
