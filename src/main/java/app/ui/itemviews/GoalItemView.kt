/*
 * Shows one goal as a tappable card whose selection lives in the GoalItem passed at construction
 * rather than in the view. A tap flips goalData.isSelected, pushes it to the border and selected
 * states, tells the OnSelectListener, then plays a press pulse. Because the view writes into the
 * shared GoalItem, any holder of that object sees the toggle directly.
 */
package app.ui.itemviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import app.common.StringDecoder
import spacing.GoalItem
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.views.ShadowConstraintLayout

/**
 * Built only from code with a context and an item; there is no constructor for XML inflation.
 */
@SuppressLint("ViewConstructor")
class GoalItemView(
    context: Context,
    private val goalData: GoalItem
) : LinearLayout(context) {

    private var titleView: TextView? = null
    private var container: ShadowConstraintLayout? = null

    private var selectListener: OnSelectListener? = null

    init {
        inflate(context, R.layout.goal_item_view, this)
        bindViews()
        bindContent()
    }

    private fun bindViews() {
        container = findViewById(R.id.container)
        titleView = findViewById(R.id.tv_title)
    }

    private fun bindContent() {
        // The title always goes through toTitleCaseWords, with no config switch.
        titleView?.text = TextFormatter.toTitleCaseWords(goalData.title)
        updateSelection()

        container?.setOnClickListener {
            // The flag is flipped before notifying, so the listener receives the already-toggled
            // item. Notification happens right away rather than after the pulse.
            goalData.isSelected = !goalData.isSelected
            updateSelection()
            selectListener?.onSelect(goalData)
            animatePress(container)
        }
    }

    /**
     * The default argument reads the item's current flag, so writing it back changes nothing in
     * that case.
     */
    private fun updateSelection(selected: Boolean = goalData.isSelected) {
        goalData.isSelected = selected
        // Card border selected state
        container?.setHasBorder(goalData.isSelected)
        // Title and container selected state
        titleView?.isSelected = goalData.isSelected
        container?.isSelected = goalData.isSelected
    }

    // Short pulse on the pressed view
    private fun animatePress(view: View?) {
        // A null view skips the pulse. Otherwise two animators run 1.0 to 0.9 to 1.0 for 350 ms,
        // and nothing runs when they end.
        view ?: return
        val firstAnimator = ObjectAnimator
            .ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.9f, 1.0f)
        val secondAnimator = ObjectAnimator
            .ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.9f, 1.0f)
        AnimatorSet().apply {
            duration = 350L
            interpolator = DecelerateInterpolator()
            playTogether(firstAnimator, secondAnimator)
            start()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                }
            })
        }
    }
    /**
     * Keeps a single listener and replaces any previous one; taps before this is set go
     * unreported.
     */
    fun setOnSelectListener(onSelectListener: OnSelectListener) {
        this.selectListener = onSelectListener
    }
    interface OnSelectListener {
        fun onSelect(goal: GoalItem)
    }
}
