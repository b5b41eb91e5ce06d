package account.ui

import yoga.beginners.workout.dailyyoga.weightloss.R

/** View ids of the account and sync views. */
object ViewIds {
    @JvmField val close = R.id.close
    @JvmField val deleteConfirm = R.id.delete_confirm
    @JvmField val deleteCancel = R.id.delete_cancel
}
