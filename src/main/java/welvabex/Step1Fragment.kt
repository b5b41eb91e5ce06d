/*
 * Presents the first of two steps with two choices. The download button asks the host activity to
 * install the engine. The no-matter button stores a preference flag through TtsPreferences and
 * then sends a back press to the host. The initial bind and each click are logged under this
 * screen's event name.
 */
package welvabex

import android.view.View
import android.widget.TextView
import speech.AdManager
import tts.LayoutIds
import speech.TtsPreferences
import tts.ViewIds

/**
 * Step 1 of 2.
 * - Download button hands off to the host activity
 * - "No matter" button records a preference and goes back
 */
class Step1Fragment : TtsStepFragment() {

    private var downloadButton: TextView? = null
    private var noMatterButton: View? = null

    override fun getLayoutId(): Int = LayoutIds.STEP1

    override fun bindViews() {
        downloadButton = rootView.findViewById(ViewIds.DOWNLOAD_BUTTON)
        noMatterButton = rootView.findViewById(ViewIds.NO_MATTER_BUTTON)
        bindClicks()
        AdManager.getInstance().logEvent("TTSNotFoundStep1Fragment", "show", false)
    }

    private fun bindClicks() {
        downloadButton?.setOnClickListener {
            val tts = getTtsActivity()
            tts?.installEngine()
            AdManager.getInstance().logEvent("TTSNotFoundStep1Fragment", "click download", false)
        }
        noMatterButton?.setOnClickListener {
            // The flag is stored before going back, so it is kept even when the host is gone and
            // the back press is skipped.
            TtsPreferences.setHasAlertTTSN(true)
            val tts = getTtsActivity()
            tts?.onBackPressed()
            AdManager.getInstance().logEvent("TTSNotFoundStep1Fragment", "click no matter", false)
        }
    }

    companion object {
        fun create(): Step1Fragment = Step1Fragment()
    }
}
