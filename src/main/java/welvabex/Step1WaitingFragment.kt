/*
 * Shows the waiting state of step one. The counter reads "1/2" and a styled tip is built from a
 * string resource. Both the tip and the download button call installEngine on the host activity
 * and differ only in the logged label.
 */
package welvabex

import android.text.Html
import android.widget.TextView
import speech.AdManager
import tts.LayoutIds
import tts.StringIds
import tts.ViewIds

/**
 * Step 1 of 2, waiting state.
 * Both the download button and the tip hand off to the host activity.
 */
class Step1WaitingFragment : TtsStepFragment() {

    private var stepIndicator: TextView? = null
    private var tipView: TextView? = null
    private var downloadButton: TextView? = null

    override fun getLayoutId(): Int = LayoutIds.STEP1_WAITING

    override fun bindViews() {
        stepIndicator = rootView.findViewById(ViewIds.STEP_INDICATOR)
        tipView = rootView.findViewById(ViewIds.TIP_VIEW)
        downloadButton = rootView.findViewById(ViewIds.DOWNLOAD_BUTTON)
        setStepIndicator()
        setTipView()
        bindClicks()
        AdManager.getInstance().logEvent("TTSNotFoundStep1WaitingFragment", "show", false)
    }

    private fun bindClicks() {
        downloadButton?.setOnClickListener {
            val tts = getTtsActivity()
            tts?.installEngine()
            AdManager.getInstance().logEvent("TTSNotFoundStep1WaitingFragment", "click down", false)
        }
        tipView?.setOnClickListener {
            val tts = getTtsActivity()
            tts?.installEngine()
            AdManager.getInstance().logEvent("TTSNotFoundStep1WaitingFragment", "click down tip", false)
        }
    }

    private fun setStepIndicator() {
        stepIndicator?.text = getString(StringIds.STEP_COUNTER, "1/2")
    }

    /**
     * Each bold tag pair in the tip resource is swapped for a colored, underlined font span before
     * Html.fromHtml parses it. For example, "Tap <b>here</b>" becomes "Tap <font
     * color='#004AFF'><u>here</u></font>". A resource without bold tags is shown unstyled.
     */
    private fun setTipView() {
        val tipStr = getString(StringIds.DOWNLOAD_TIP)
        val html = tipStr.replace("<b>", "<font color='#004AFF'><u>")
            .replace("</b>", "</u></font>")
        val text = Html.fromHtml(html)
        tipView?.text = text
    }

    companion object {
        fun create(): Step1WaitingFragment = Step1WaitingFragment()
    }
}
