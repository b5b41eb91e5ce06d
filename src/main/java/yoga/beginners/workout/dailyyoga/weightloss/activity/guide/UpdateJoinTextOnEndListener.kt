/*
 * Runs when the last flip of the third row ends: it starts the scroll of all three rows through
 * scrollRecyclersOnLayout and replaces the title and description with the fourth slogan, split on
 * the space string as in initViews.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import yoga.beginners.workout.dailyyoga.weightloss.R

class UpdateJoinTextOnEndListener(private val activity: PlanGeneratingActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.scrollRecyclersOnLayout()
        val lastSlogan = activity.getString(R.string.report_generating_title_4)
        val space = activity.getString(R.string.space)
        val line = activity.getString(R.string.line_break)

        activity.joinTitleView.text = lastSlogan.split(space)[0].replace(line, "")
        activity.joinDescView.text = lastSlogan.split(space)[1]
    }
}
