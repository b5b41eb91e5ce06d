package adapter

import androidx.recyclerview.widget.DefaultItemAnimator

/** The answer lists' item animator: a row that changes is redrawn in place (its own view animates the press). */
class GuideItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
