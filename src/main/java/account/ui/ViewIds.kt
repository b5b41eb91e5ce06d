/*
 * Mirrors R.id values as static fields that Java reads without INSTANCE. The values are ids only
 * and say nothing about which layout holds each view.
 */
package account.ui

import yoga.beginners.workout.dailyyoga.weightloss.R

/** View ids of the account and sync views. */
object ViewIds {
    @JvmField val close = R.id.close
    @JvmField val deleteConfirm = R.id.delete_confirm
    @JvmField val deleteCancel = R.id.delete_cancel
    @JvmField val loggedOutContainer = R.id.logged_out_container
    @JvmField val loggedInContainer = R.id.logged_in_container
    @JvmField val loggedInClose = R.id.logged_in_close
    @JvmField val googleLogin = R.id.google_login
    @JvmField val signOut = R.id.sign_out
    @JvmField val deleteAccount = R.id.delete_account
    @JvmField val userName = R.id.user_name
    @JvmField val userSubtitle = R.id.user_subtitle
    @JvmField val avatar = R.id.avatar
    @JvmField val loggedInDismiss = R.id.logged_in_dismiss
    @JvmField val loggedInIcon = R.id.logged_in_icon
    /**
     * From here on, the ids carry a sync_ prefix that the field names drop. So logout maps to
     * sync_logout, an id separate from signOut (sign_out).
     */
    @JvmField val logout = R.id.sync_logout
    @JvmField val loggedIn = R.id.sync_logged_in
    @JvmField val loggedOut = R.id.sync_logged_out
    @JvmField val name = R.id.sync_name
    @JvmField val badge = R.id.sync_badge
    @JvmField val spinner = R.id.sync_spinner
    @JvmField val time = R.id.sync_time
    @JvmField val retry = R.id.sync_retry
    @JvmField val login = R.id.sync_login
    @JvmField val settings = R.id.sync_settings
    @JvmField val statusText = R.id.sync_status_text
}
