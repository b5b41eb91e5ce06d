/*
 * Turns billing results for a debug-menu purchase into a log line plus a DebugMenu action: success
 * is reported through IapReportHelper and, like an already owned item, shows the debug toast,
 * while errors go to handlePurchaseError.
 */
package app.debug

import android.app.Activity
import app.billing.IapReportHelper
import app.common.StringDecoder
import app.iap.BillingListener
import billing.error.BillingError
import com.android.billingclient.api.Purchase
import logging.Logger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings

class PurchaseCallback(
    private val activity: Activity,
    private val debugMenu: DebugMenu
) : BillingListener {

    override fun onItemAlreadyOwned() {
        Logger.info(StringDecoder.decode("", ""))
        debugMenu.showDebugToast(activity)
    }

    override fun onError(error: BillingError) {
        debugMenu.handlePurchaseError(activity)
        Logger.info("\u8c03\u7528startSub:sub \u4ed8\u8d39error:$error")
    }

    override fun onCancel() {
        // On cancel the toast appears only when AppSettings.hasSeenIntro is true; the log line
        // runs either way.
        if (AppSettings.hasSeenIntro) {
            debugMenu.showDebugToast(activity)
        }
        Logger.info(StringDecoder.decode("", ""))
    }

    override fun onSuccess(purchases: List<Purchase>?) {
        IapReportHelper.reportLatestPurchase(purchases, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        IapReportHelper.reportPayInfoInBackground(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""), purchases)
        Logger.info(StringDecoder.decode("", ""))
        debugMenu.showDebugToast(activity)
    }
}
