package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import sl.AnimationHelper
import yoga.beginners.workout.dailyyoga.weightloss.data.GoalItem

/**
 * Stores the chosen place and moves on once the click animation has ended.
 */
class PlaceSelectCallback internal constructor(
    private val activity: GuideWorkoutPlaceActivity,
    private val item: GoalItem
) : AnimationHelper.AnimationEndListener {

    override fun onAnimationEnd() {
        activity.updateSelection(item)
        activity.levelAdapter.notifyDataSetChanged()
        WelcomeActivity.getSharedInstance().workoutPlace = item.key
        activity.onNextClicked()
    }
}
