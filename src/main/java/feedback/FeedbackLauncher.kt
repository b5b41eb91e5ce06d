package feedback

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import feedbackmail.MailBuilder
import feedbackmail.MailConfigurator

/** Sends feedback: the user's e-mail app opens with the e-mail that the [MailConfigurator] fills in. */
object FeedbackLauncher {

    fun launch(activity: Activity, reason: String?, configurator: MailConfigurator) {
        val mail = MailBuilder()
        configurator.configure(activity, mail)
        try {
            activity.startActivity(Intent.createChooser(mail.buildIntent(reason), mail.appName))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
