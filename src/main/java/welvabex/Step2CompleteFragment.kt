package welvabex

import android.view.View
import android.widget.TextView
import speech.AdManager
import tts.LayoutIds
import tts.ViewIds

/**
 * Step 2 of 2, complete state.
 * - Test button hands off to the host activity
 * - Finish button goes back
 * - Problem button only logs the click
 */
class Step2CompleteFragment : TtsStepFragment() {

    private var testButton: View? = null
    private var finishButton: TextView? = null
    private var problemButton: View? = null

    override fun getLayoutId(): Int = LayoutIds.STEP2_COMPLETE

    /**
     * Unlike the other steps, this screen sets no step counter.
     */
    override fun bindViews() {
        testButton = rootView.findViewById(ViewIds.TEST_BUTTON)
        finishButton = rootView.findViewById(ViewIds.FINISH_BUTTON)
        problemButton = rootView.findViewById(ViewIds.PROBLEM_BUTTON)
        bindClicks()
        AdManager.getInstance().logEvent("TTSNotFoundStep2CompleteFragment", "show", false)
    }

    private fun bindClicks() {
        testButton?.setOnClickListener {
            val tts = getTtsActivity()
            // Calls speakTestSentence, not the installVoice used by the other step 2 screens.
            tts?.speakTestSentence()
            AdManager.getInstance().logEvent("TTSNotFoundStep2CompleteFragment", "click test", false)
        }
        finishButton?.setOnClickListener {
            val tts = getTtsActivity()
            // Finish only goes back. Unlike the skip in step 1, it records no preference.
            tts?.onBackPressed()
            AdManager.getInstance().logEvent("TTSNotFoundStep2CompleteFragment", "click finish", false)
        }
        // Only logs the click. There is no navigation and no host call.
        problemButton?.setOnClickListener {
            AdManager.getInstance().logEvent("TTSNotFoundStep2CompleteFragment", "click has problem", false)
        }
    }

    companion object {
        fun create(): Step2CompleteFragment = Step2CompleteFragment()
    }
}
