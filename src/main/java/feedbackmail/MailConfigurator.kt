package feedbackmail

import android.content.Context

/** Fills in the feedback e-mail: its address, the app's name, the subject and the text that goes with it. */
fun interface MailConfigurator {
    fun configure(context: Context, builder: MailBuilder)
}
