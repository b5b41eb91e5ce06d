package account.ui

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Layout ids of the account and sync views. */
object SyncLayoutIds {
    @JvmField val deleteAccountDialog = R.layout.dialog_delete_account
    @JvmField val loginDialog = R.layout.dialog_login
    // One card layout serves phones and tablets; the card view only sizes it differently.
    @JvmField val phone = R.layout.view_sync_card
    @JvmField val tablet = R.layout.view_sync_card
}
