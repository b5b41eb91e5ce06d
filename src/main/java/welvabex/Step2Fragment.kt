/*
 * Presents step two of two. It sets the counter to "2/2", shows the current locale's display
 * language and country, and its next button asks the host activity to install a voice. View
 * lookups run in bindViews after onInit, so rootView is already inflated when they run.
 */
package welvabex

import android.widget.TextView
import speech.AdManager
import tts.LayoutIds
import tts.StringIds
import tts.ViewIds
import java.util.Locale

/**
 * Step 2 of 2.
 * Shows current locale/country and provides a Next button.
 */
class Step2Fragment : TtsStepFragment() {

    private var stepIndicator: TextView? = null
    private var countryText: TextView? = null
    private var nextButton: TextView? = null

    override fun getLayoutId(): Int = LayoutIds.STEP2

    override fun bindViews() {
        stepIndicator = rootView.findViewById(ViewIds.STEP_INDICATOR)
        countryText = rootView.findViewById(ViewIds.COUNTRY_TEXT)
        nextButton = rootView.findViewById(ViewIds.NEXT_BUTTON)
        setStepIndicator()
        showCountry()
        bindClick()
        AdManager.getInstance().logEvent("TTSNotFoundStep2Fragment", "show", false)
    }

    private fun bindClick() {
        nextButton?.setOnClickListener {
            val tts = getTtsActivity()
            tts?.installVoice()
            AdManager.getInstance().logEvent("TTSNotFoundStep2Fragment", "click next", false)
        }
    }

    private fun setStepIndicator() {
        stepIndicator?.text = getString(StringIds.STEP_COUNTER, "2/2")
    }

    private fun showCountry() {
        // resources throws when the fragment is not attached, so the label is left unchanged then,
        // as it also is when no locale is set.
        if (!isAdded) return
        val configuration = resources.configuration
        val locale: Locale? = configuration.locale
        if (locale == null) return

        val country = locale.displayCountry
        // For example, a locale with language English and country US shows "English(United
        // States)", while a language-only locale shows just "English".
        countryText?.text = if (country.isNotEmpty()) {
            "${locale.displayLanguage}(${locale.displayCountry})"
        } else {
            locale.displayLanguage
        }
    }

    companion object {
        fun create(): Step2Fragment = Step2Fragment()
    }
}
