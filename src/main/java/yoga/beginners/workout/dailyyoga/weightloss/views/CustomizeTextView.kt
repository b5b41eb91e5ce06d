/*
 * Extends AppCompatTextView and rewrites its inflated text once, at construction, according to a
 * case mode read from styled attributes. The modes are unchanged, title case, first letter
 * capitalised, all caps, or lower case. The resulting text is then matched against a regular
 * expression, and a match limits the view to one line. Text assigned later through setText is not
 * reformatted.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.common.StringDecoder
import app.common.StyleableIds
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter

class CustomizeTextView(context: Context, attrs: AttributeSet) :
    AppCompatTextView(context, attrs) {
    /**
     * Holds one of the companion constants; it stays -1 (DEFAULT) when the attribute is not set.
     */
    private var caseMode = DEFAULT

    init {
        readAttributes(attrs)
        applyText()
    }

    private fun readAttributes(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.customizeTextView)
        // Index 0 is the first attribute listed in StyleableIds.customizeTextView.
        caseMode = typedArray.getInt(0, DEFAULT)
        typedArray.recycle()
    }

    private fun applyText() {
        applyCaseMode(text.toString())

        // The text is read again because applyCaseMode may have replaced it.
        val original = text.toString()
        if (isSingleLine(original)) {
            maxLines = 1
        }
    }

    private fun isSingleLine(text: String): Boolean {
        val p = Regex(StringDecoder.decode("", ""))
        return p.matches(text)
    }

    private fun applyCaseMode(str: String) {
        // Every mode except DEFAULT starts from the text lower-cased with the app's locale, so
        // "HELLO World" becomes "hello world" before any capitalising.
        val textTmp = str.lowercase(LocaleHelper.getLocale())

        // A caseMode outside the five constants matches no branch and leaves the inflated text as
        // it is.
        when (caseMode) {
            DEFAULT -> setText(str)

            TOPIC -> {
                isAllCaps = false
                val capitalizeText = TextFormatter.toTitleCase(textTmp)
                text = capitalizeText
            }

            FIRST_SENTENCE -> {
                isAllCaps = false
                val capitalizeText = TextFormatter.capitalizeFirst(textTmp)
                text = capitalizeText
            }

            UPPER -> {
                // The stored string stays lower case; isAllCaps only changes how it is displayed,
                // so getText still returns lower-case text.
                isAllCaps = true
                text = textTmp
            }

            LOWER -> text = textTmp
        }
    }

    companion object {
        const val DEFAULT: Int = -1

        const val TOPIC: Int = 0

        const val FIRST_SENTENCE: Int = 1

        const val UPPER: Int = 2

        const val LOWER: Int = 3
    }
}
