/*
 * Shows the completed first of two steps. bindViews runs after onInit, once rootView is inflated.
 * It finds the indicator and the next button, sets the counter to "1/2", wires the button to the
 * host's showVoiceStep and logs a show event.
 */
package welvabex

import android.widget.TextView
import speech.AdManager
import tts.LayoutIds
import tts.StringIds
import tts.ViewIds

/**
 * Step 1 of 2, complete state.
 */
class Step1CompleteFragment : TtsStepFragment() {

    private var stepIndicator: TextView? = null
    private var actionButton: TextView? = null

    override fun getLayoutId(): Int = LayoutIds.STEP1_COMPLETE

    override fun bindViews() {
        stepIndicator = rootView.findViewById(ViewIds.STEP_INDICATOR)
        actionButton = rootView.findViewById(ViewIds.NEXT_BUTTON)
        setStepIndicator()
        bindClick()
        AdManager.getInstance().logEvent("TTSNotFoundStep1CompleteFragment", "show", false)
    }

    private fun bindClick() {
        // The host is looked up at click time, so a click after detaching skips showVoiceStep but
        // still logs.
        actionButton?.setOnClickListener {
            val tts = getTtsActivity()
            tts?.showVoiceStep()
            AdManager.getInstance().logEvent("TTSNotFoundStep1CompleteFragment", "click btn", false)
        }
    }

    private fun setStepIndicator() {
        stepIndicator?.text = getString(StringIds.STEP_COUNTER, "1/2")
    }

    companion object {
        fun create(): Step1CompleteFragment = Step1CompleteFragment()
    }
}
