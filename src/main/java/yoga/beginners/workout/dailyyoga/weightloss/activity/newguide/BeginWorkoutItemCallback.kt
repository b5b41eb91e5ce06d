package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import sl.AnimationHelper

/**
 * Refreshes the clicked workout item once its click animation has ended.
 */
class BeginWorkoutItemCallback internal constructor(
    private val activity: GuideWorkoutBeginActivity,
    private val position: Int
) : AnimationHelper.AnimationEndListener {

    override fun onAnimationEnd() {
        activity.levelAdapter.notifyItemChanged(position)
    }
}
