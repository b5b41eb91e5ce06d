package feedbackmail

import android.content.Intent

/** The parts of a feedback e-mail, and the send intent made of them. */
class MailBuilder {
    var email: String = ""
        private set
    var appName: String = ""
        private set
    var subject: String = ""
        private set
    var text: String = ""
        private set

    fun setMail(email: String?, appName: String?, subject: String?, text: String?) {
        this.email = email ?: ""
        this.appName = appName ?: ""
        this.subject = subject ?: ""
        this.text = text ?: ""
    }

    /** An e-mail to [email] with [subject]; its body is [reason] (when given) above the text. */
    fun buildIntent(reason: String?): Intent {
        val body = listOf(reason ?: "", text).filter { it.isNotEmpty() }.joinToString("\n\n")
        return Intent(Intent.ACTION_SEND)
            .setType("message/rfc822")
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
    }
}
