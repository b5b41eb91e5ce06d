/*
 * Holds R.string ids as static fields that Java reads without INSTANCE. Each is only an id, so
 * callers still resolve the text through a Context.
 */
package account.ui

import yoga.beginners.workout.dailyyoga.weightloss.R

/** String ids of the account and sync views. */
object StringRes {
    @JvmField val progressMessage = R.string.delete_account_progress
    @JvmField val noNetwork = R.string.no_network
    @JvmField val signOutMessage = R.string.sign_out_message
    @JvmField val signOutConfirm = R.string.sign_out_confirm
    @JvmField val signOutCancel = R.string.sign_out_cancel
    /**
     * From here on, the ids carry a sync_ prefix that the field names drop.
     */
    @JvmField val lastSynced = R.string.sync_last_synced
    @JvmField val yesterday = R.string.sync_yesterday
    @JvmField val notSynced = R.string.sync_not_synced
    @JvmField val syncing = R.string.sync_syncing
    @JvmField val syncFailed = R.string.sync_failed
}
