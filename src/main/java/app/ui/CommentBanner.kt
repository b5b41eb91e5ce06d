package app.ui

import android.app.Activity
import android.view.Gravity
import android.widget.TextView
import android.widget.ViewFlipper
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The users' comments on a paywall: each comment with its author in turn, in the screen's comment
 * flipper (R.id.comment_banner); nothing shows on a screen without one.
 */
class CommentBanner(private val activity: Activity, private val items: List<CommentItem>) {

    class CommentItem(val content: String, val author: String)

    fun show() {
        val flipper = activity.findViewById<ViewFlipper>(R.id.comment_banner) ?: return
        flipper.removeAllViews()
        for (item in items) {
            val text = TextView(activity)
            text.gravity = Gravity.CENTER
            text.text = activity.getString(R.string.comment_with_author, item.content, item.author)
            flipper.addView(text)
        }
        flipper.setFlipInterval(FLIP_INTERVAL_MS)
        if (items.size > 1) flipper.startFlipping()
    }

    private companion object {
        const val FLIP_INTERVAL_MS = 3000
    }
}
