/*
 * Runs the GDPR consent flow through ConsentHelper and shows ConsentManager's form. checkConsent
 * reports at once when consent already exists. Otherwise it posts a delayed loading signal,
 * requests consent and waits for one callback. That callback cancels the pending posts, reports
 * the result and, on consent, schedules the form. checkSavedConsent runs this flow only when the
 * backup preferences file has entries, and checkConsentWithDialog adds a progress dialog and a
 * failure toast on top. An optional InterstitialGate can take over requestConsent and
 * tryShowInterstitial, and all delayed work shares one Handler.
 */
package gdpr.consent

import gdpr.listener.InterstitialGate
import gdpr.listener.SettingListener
import gdpr.helper.ConsentHelper
import gdpr.helper.ShowGuard
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.consent.ConsentListener
import app.consent.ConsentManager
import app.ui.dialog.ProgressSheetDialog

object GdprManager {

    /**
     * Bound to the looper of the thread that first touches GdprManager; that thread must have a
     * looper or the !! throws during initialization.
     */
    private val handler = Handler(Looper.myLooper()!!)
    var listener: InterstitialGate? = null
        private set
    var adCallback: ConsentListener? = null
    /**
     * Part of the preferences file name in checkSavedConsent: for package a.b the file is
     * a.b_preferences_gdpr_backup.
     */
    private var backupPrefsName = "gdpr_backup"
    val prefsName: String
        get() = backupPrefsName

    fun registerListener(listener: InterstitialGate) {
        this.listener = listener
    }

    private fun showProgress(settingListener: SettingListener) {
        settingListener.onLoading()
    }

    private fun scheduleInterstitial(activity: Activity) {
        // Posted on the shared handler, so removeCallbacksAndMessages(null) in checkConsent's
        // callback also cancels a form still waiting here.
        handler.postDelayed(Runnable { showInterstitial(activity) }, 400L)
    }

    private fun showInterstitial(activity: Activity) {
        // The form is shown 400 ms after scheduling, and the activity may have been destroyed in
        // between.
        if (activity.isDestroyed) {
            return
        }
        ConsentManager.getInstance().showForm(activity)
    }

    fun isConsentNeeded(context: Context): Boolean {
        return ConsentHelper.isConsentRequired(context)
    }

    fun requestConsent(activity: Activity) {
        val currentListener = listener
        // A gate that returns true takes over fully: the consent state is neither reset nor
        // requested again.
        if (currentListener != null && currentListener.intercept(activity)) {
            return
        }
        // Unlike checkConsent, this path installs no callback, so no SettingListener hears the
        // result.
        ConsentHelper.reset(activity)
        ConsentHelper.request(activity)
    }

    fun checkConsent(activity: Activity, settingListener: SettingListener) {
        ConsentHelper.initialize(activity)
        if (ConsentHelper.hasConsent()) {
            settingListener.onFinished(true)
            scheduleInterstitial(activity)
            return
        }
        // onLoading fires only if no result arrives within 400 ms; a faster result removes this
        // post, so no progress dialog ever appears.
        handler.postDelayed(Runnable { showProgress(settingListener) }, 400L)
        ConsentHelper.request(activity)
        ConsentHelper.setCallback(object : ConsentHelper.ConsentCallback {
            override fun onResult(consented: Boolean) {
                try {
                    // Clears every pending message on the shared handler, including the loading
                    // signal and any form scheduled earlier.
                    handler.removeCallbacksAndMessages(null)
                    settingListener.onFinished(consented)
                    if (consented) {
                        scheduleInterstitial(activity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                ConsentHelper.setCallback(null)
            }
        })
    }

    fun checkConsentWithDialog(activity: Activity) {
        // Captured by both callbacks: onLoading creates at most one dialog, and onFinished
        // dismisses it and clears it.
        var dialog: ProgressDialog? = null
        checkSavedConsent(activity, object : SettingListener {
            override fun onLoading() {
                if (dialog != null) {
                    return
                }
                if (activity.isDestroyed) {
                    return
                }
                val progressDialog = ProgressDialog(activity)
                progressDialog.setMessage(activity.getString(ProgressListener.loadingMessage))
                progressDialog.setCancelable(false)
                progressDialog.show()
                dialog = progressDialog
            }

            override fun onFinished(success: Boolean) {
                try {
                    dialog?.dismiss()
                    dialog = null
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The toast is shown only on failure and only while the activity is still alive.
                if (activity.isDestroyed || success) return
                Toast.makeText(
                    activity,
                    activity.getString(ProgressListener.failedMessage),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    fun checkSavedConsent(activity: Activity, settingListener: SettingListener) {
        val prefs =
            activity.getSharedPreferences(activity.packageName + "_preferences_" + backupPrefsName, Context.MODE_PRIVATE)
        // An empty file returns without calling settingListener, so checkConsentWithDialog then
        // shows neither a dialog nor a toast.
        if (prefs.all.isEmpty()) {
            // Nothing saved in the backup preferences: skip the check
            return
        }
        checkConsent(activity, settingListener)
    }

    /**
     * True only when consent exists, no gate intercepts, ShowGuard allows it and the form has been
     * shown; any failing check returns false first.
     */
    fun tryShowInterstitial(activity: Activity): Boolean {
        val hasConsent = ConsentHelper.hasConsent()
        if (!hasConsent) {
            return false
        }

        val currentListener = listener
        if (currentListener != null && currentListener.intercept(activity)) {
            return false
        }

        val canShow = ShowGuard.canShow(activity)
        if (!canShow) return false

        val consentManager = ConsentManager.getInstance()
        consentManager.showForm(activity)
        return true
    }

    fun showPrivacyDialog(activity: Activity, flag: Boolean) {
        ProgressSheetDialog.create(activity, flag).show()
    }
}
