package account.ui

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Dimension ids of the account and sync views. */
object DimenRes {
    @JvmField val localizedTextSize = R.dimen.sync_localized_text_size
    @JvmField val syncTimeTextSize = R.dimen.sync_time_text_size
    @JvmField val syncStatusTextSize = R.dimen.sync_status_text_size
}
