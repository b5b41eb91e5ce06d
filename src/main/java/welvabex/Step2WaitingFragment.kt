/*
 * Shows the waiting state of step two. The counter reads "2/2", and a tip names the current locale
 * inside a colored, underlined span. Both the tip and the download button ask the host activity to
 * install a voice. The bind and each click are logged under this screen's event name.
 */
package welvabex

import android.text.Html
import android.widget.TextView
import speech.AdManager
import tts.LayoutIds
import tts.StringIds
import tts.ViewIds
import java.util.Locale

/**
 * Step 2 of 2, waiting state.
 * Shows a tip naming the current locale; the tip and the download button both hand off to the host activity.
 */
class Step2WaitingFragment : TtsStepFragment() {

    private var stepIndicator: TextView? = null
    private var tipText: TextView? = null
    private var downloadButton: TextView? = null

    override fun getLayoutId(): Int = LayoutIds.STEP2_WAITING

    override fun bindViews() {
        stepIndicator = rootView.findViewById(ViewIds.STEP_INDICATOR)
        tipText = rootView.findViewById(ViewIds.TIP_TEXT)
        downloadButton = rootView.findViewById(ViewIds.DOWNLOAD_BUTTON)
        setStepIndicator()
        showTipText()
        bindClicks()
        AdManager.getInstance().logEvent("TTSNotFoundStep2WaitingFragment", "show", false)
    }

    private fun bindClicks() {
        // The tip and the download button both call installVoice. Only the logged labels differ.
        tipText?.setOnClickListener {
            val tts = getTtsActivity()
            tts?.installVoice()
            AdManager.getInstance().logEvent("TTSNotFoundStep2WaitingFragment", "click down tip", false)
        }
        downloadButton?.setOnClickListener {
            val tts = getTtsActivity()
            tts?.installVoice()
            AdManager.getInstance().logEvent("TTSNotFoundStep2WaitingFragment", "click down", false)
        }
    }

    private fun setStepIndicator() {
        stepIndicator?.text = getString(StringIds.STEP_COUNTER, "2/2")
    }

    private fun showTipText() {
        // Returns before touching resources when detached or when the configuration has no locale,
        // leaving the tip as inflated.
        if (!isAdded) return
        val configuration = resources.configuration
        val locale: Locale? = configuration.locale
        if (locale == null) return

        val country = locale.displayCountry
        val countryStr = if (country.isNotEmpty()) {
            "${locale.displayLanguage}(${locale.displayCountry})"
        } else {
            locale.displayLanguage
        }

        // The locale label is wrapped in markup before being passed as the format argument, so the
        // template's placeholder receives a styled span. For a locale with display language French
        // and country France, the span wraps "French(France)", which Html.fromHtml then renders.
        val template = getString(StringIds.COUNTRY_TIP, "<font color='#004AFF'><u>$countryStr</u></font>")
        val html = Html.fromHtml(template)
        tipText?.text = html
    }

    companion object {
        fun create(): Step2WaitingFragment = Step2WaitingFragment()
    }
}
