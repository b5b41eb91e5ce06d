package account.ui

import yoga.beginners.workout.dailyyoga.weightloss.R

/** String ids of the account and sync views. */
object StringRes {
    @JvmField val progressMessage = R.string.delete_account_progress
}
