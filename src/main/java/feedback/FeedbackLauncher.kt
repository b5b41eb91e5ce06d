package feedback

import adapter.FeedbackController
import adapter.ReasonType
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.alpha.activity.FeedbackActivity
import callback.FeedbackHook
import feedbackmail.MailBuilder
import feedbackmail.MailConfigurator
import locale.LocaleHelper

/**
 * Sends feedback: the feedback form opens with [reason] ticked, and its send hands the user's e-mail
 * app the e-mail that the [MailConfigurator] fills in, with the typed text and the chosen photos.
 */
object FeedbackLauncher {

    fun launch(activity: Activity, reason: String?, configurator: MailConfigurator) {
        FeedbackActivity.hook = MailHook(configurator)
        val reasons = if (reason.isNullOrEmpty()) arrayListOf() else arrayListOf(ReasonType(reason, true))
        activity.startActivity(
            Intent(activity, FeedbackActivity::class.java)
                .putExtra("adapter", MailController::class.java)
                .putExtra("reasonList", reasons)
                .putExtra("isDark", false)
        )
    }

    /** The app's side of the form: the app's language and the e-mail to fill in. */
    private class MailHook(val configurator: MailConfigurator) : FeedbackHook {
        override fun onEvent(event: Int) {}
        override fun wrapContext(context: Context): Context = LocaleHelper.wrap(context)
    }

    /** Sends the form as the e-mail that the hook's [MailConfigurator] fills in. */
    class MailController : FeedbackController() {
        override fun newMail(activity: Activity, body: String, hook: FeedbackHook): Intent =
            MailBuilder().also { (hook as MailHook).configurator.configure(activity, it) }.buildIntent(body)
    }
}
