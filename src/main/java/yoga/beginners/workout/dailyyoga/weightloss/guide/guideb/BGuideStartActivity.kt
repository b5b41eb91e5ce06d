/*
 * Builds the first onboarding screen: it formats a string resource, colours and bolds a marked-off
 * stretch of it, and shows the result in the join-us text view. Next and skip both open
 * BGuideGenderActivity. They differ only in the dark-mode flag written to OnboardingPrefs: false
 * for next, true for skip.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import base.GuideRedirectActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan

class BGuideStartActivity : GuideRedirectActivity() {
    private lateinit var joinUsView: TextView

    override fun getLayoutResId() = R.layout.activity_guide_start_b

    override fun getButtonId(): Int? = R.id.next_tv

    override fun getButtonTextId(): Int? = R.string.let_us_start

    override fun getLogTag() = StringDecoder.decode("", "")

    override fun readArguments(arguments: Bundle?) {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(1, 21)
        joinUsView = findViewById(R.id.join_us_tv)
        // The formatted message must contain both markers that highlightText searches for, because
        // its span range comes from their positions.
        val msg = getString(R.string.has_join_us_gpt, StringDecoder.decode("", ""))
        joinUsView.text = highlightText(msg)
    }

    override fun isSkipEnabled() = true
    /**
     * super.onNext runs first so the base class handles the press before the flag is written and
     * the next screen is opened.
     */
    override fun onNext() {
        super.onNext()
        OnboardingPrefs.setDarkMode(false)
        prepareNavigation()
        jumpToActivity(BGuideGenderActivity::class.java, null)
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setDarkMode(true)
        prepareNavigation()
        jumpToActivity(BGuideGenderActivity::class.java, null)
    }


    override fun saveState(outState: Bundle) {
    }

    override fun initData() {
    }

    override fun onBackPrepare() {
    }

    private fun prepareNavigation(){
    }

    override fun onDoubleOnclick(view: View) {
    }

    // Removes the markers from the text and styles the part between them
    private fun highlightText(text: String): SpannableString {
        // The start index is taken from the raw text but used on the cleaned text. Nothing before
        // the opening marker is removed, so this index is still where the highlighted part begins.
        val start = text.indexOf(StringDecoder.decode("", ""))
        // The end is the closing marker's raw position minus 3. For example, a closing marker at
        // index 20 makes the span stop before cleaned index 17. If a marker is missing, the search
        // returns -1 and setSpan rejects the range.
        val end = text.lastIndexOf(StringDecoder.decode("", "")) - 3
        val clean = text.replace(StringDecoder.decode("", ""), "")
            .replace(StringDecoder.decode("", ""), "")
        val spannable = SpannableString(clean)
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_7240FF)),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // This span covers the same range as the colour span, so the highlighted words are both
        // recoloured and set in the bold font.
        spannable.setSpan(
            CustomTypefaceSpan(
                StringDecoder.decode("", ""),
                ResourcesCompat.getFont(this, R.font.asap_bold)
            ),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }
}
