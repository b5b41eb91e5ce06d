package account.ui

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Style ids of the account dialogs. */
object GoalPersonViewB {
    @JvmField val bottomSheetTheme = R.style.CustomBottomSheetDialogTheme
}
