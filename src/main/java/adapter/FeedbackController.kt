package adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import callback.FeedbackHook
import feedbacklib.R
import model.ButtonState
import model.FinishType

/**
 * Decides how the feedback screen looks and what sending does. The screen builds the subclass named
 * in its "adapter" extra, or this one.
 */
open class FeedbackController {

    /** The side of a photo cell, in pixels. */
    open fun getImageSize(context: Context): Int = context.resources.getDimensionPixelSize(R.dimen.fb_photo_size)

    open fun getInputHint(context: Context): CharSequence = context.getString(R.string.fb_input_hint)

    open fun getTitleText(context: Context): CharSequence = context.getString(R.string.fb_title)

    /** Ready to send once a reason is ticked, some text is typed or a photo is added. */
    open fun getSendButtonState(
        context: Context, reasons: List<ReasonType>, uris: List<Uri>, input: EditText
    ): ButtonState =
        if (reasons.isNotEmpty() || uris.isNotEmpty() || input.text.toString().isNotBlank()) ButtonState.VISIBLE
        else ButtonState.VISIBLE_NOCLICK

    /** Whether the reasons flow in rows (true) or stand one a line. */
    open fun useFlexLayout(context: Context): Boolean = false

    open fun getActivityTheme(context: Context, isDark: Boolean): Int =
        if (isDark) R.style.FeedbackTheme_Dark else R.style.FeedbackTheme

    open fun getSendTheme(context: Context, isDark: Boolean): Int = getActivityTheme(context, isDark)

    open fun shouldSetNavigationBarColor(context: Context): Boolean = true

    /**
     * Hands the feedback to an e-mail app: the ticked reasons and the text, with the photos attached.
     * [onSent] runs once the e-mail app is opened.
     */
    open fun send(
        activity: Activity, reasons: List<ReasonType>, uris: ArrayList<Uri>, input: EditText,
        hook: FeedbackHook, onSent: () -> Unit
    ) {
        val body = (reasons.map { it.text } + input.text.toString().trim()).filter { it.isNotEmpty() }
            .joinToString("\n")
        val intent = newMail(activity, body, hook)
            .setAction(Intent.ACTION_SEND_MULTIPLE)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.fb_title)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            return
        }
        onSent()
    }

    /** The e-mail that carries [body]; [send] adds the photos. */
    open fun newMail(activity: Activity, body: String, hook: FeedbackHook): Intent = Intent()
        .setType("message/rfc822")
        .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.fb_email_subject))
        .putExtra(Intent.EXTRA_TEXT, body)

    open fun finishFeedback(activity: Activity, type: FinishType) {
        activity.finish()
    }
}
