/*
 * Builds the sync card: inflates the tablet or phone layout chosen by LocaleHelper.isTablet, binds
 * a SyncCardPresenter to it during construction, and passes dialog, listener and refresh calls
 * through to that presenter. The card is filled as soon as the object exists, so getView returns a
 * populated view.
 */
package app.sync.ui

import account.ui.DeleteAccountDialog.DeleteAccountCallback
import account.ui.SyncLayoutIds
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.sync.ui.SyncCardPresenter.SyncDataViewHandler
import locale.LocaleHelper

internal class SyncCardView(
    private val activity: Activity,
    private val loginStateInf: LoginStateListener,
    private val syncDataViewHandlerInf: SyncDataViewHandler
) {

    private var presenter: SyncCardPresenter? = null
    private val rootView = inflateView()

    fun getView(): View {
        return rootView
    }

    private fun inflateView(): View {
        return if (LocaleHelper.isTablet(activity)) {
            // Inflating with no parent leaves the root without layout params, so the tablet layout
            // gets full width and wrapped height here; the phone layout keeps none.
            LayoutInflater.from(activity)
                .inflate(SyncLayoutIds.tablet, null).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
        } else {
            LayoutInflater.from(activity)
                .inflate(SyncLayoutIds.phone, null)
        }
    }

    /**
     * Must stay below the rootView declaration: initializers run in order, and rootView would
     * still be null here otherwise.
     */
    init {
        bindPresenter(rootView)
    }

    interface LoginStateListener {
        fun onSignedIn()
        fun onSignedOut()
        fun onSyncRetry()
        fun onDismissed()
    }

    private fun bindPresenter(view: View) {
        presenter =
            SyncCardPresenter(activity).bind(
                view, loginStateInf,
                syncDataViewHandlerInf
            )
    }

    fun dismissDialog() {
        presenter?.dismissDialog()
    }

    fun setSyncDataListener(listener: DeleteAccountCallback) {
        presenter?.setSyncDataListener(listener)
    }

    fun refreshTime() {
        presenter?.refreshTime()
    }

    /**
     * Reloads the card from the current sign-in and sync state.
     */
    fun refreshUi() {
        presenter?.refreshUi()
    }

}
