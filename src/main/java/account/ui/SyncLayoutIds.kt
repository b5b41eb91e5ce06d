package account.ui

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Layout ids of the account and sync views. */
object SyncLayoutIds {
    @JvmField val deleteAccountDialog = R.layout.dialog_delete_account
}
