/*
 * Shows a welcome screen that highlights part of the coach title and shrinks the portrait artwork
 * on small screens. Tapping the go view opens GuidePartActivity and closes this screen. Setting up
 * the views also clears stored user preferences, requests GDPR consent, initialises resources and
 * logs an analytics event, and every resume logs further events. Most BaseActivity hooks are left
 * empty, and getButtonId and getButtonTextId return null.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import base.BaseActivity
import display.ScreenUtils
import app.common.StringDecoder
import gdpr.consent.GdprManager
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuidePartActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.InitResUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan

class NewWelcomeActivityV2 : BaseActivity() {

    private var goView: TextView? = null
    private var portraitView: ImageView? = null
    private var portraitBgView: ImageView? = null
    private var contentView: TextView? = null

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.activity_new_welcome_v2

    override fun readArguments(bundle: Bundle?) {
    }

    /**
     * The views must be found before setupViews, which reads them. The preference reset, consent
     * request and resource setup run every time initViews runs.
     */
    override fun initViews(bundle: Bundle?) {
        goView = findViewById(R.id.tv_go)
        portraitView = findViewById(R.id.iv_portrait)
        portraitBgView = findViewById(R.id.iv_portrait_bg)
        contentView = findViewById(R.id.tv_content)
        setupViews()
        UserPreferences.instance.clearAll(this)
        GdprManager.requestConsent(this)
        InitResUtils.initResources()
        AnalyticsLogger.instance.logStringEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    companion object {
        /**
         * Starts this screen from any activity and plays the slide_right_in and slide_left_out
         * pair on the caller.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, NewWelcomeActivityV2::class.java))
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    override fun initData() {
    }

    override fun isSkipEnabled(): Boolean = false

    @Nullable
    override fun getButtonTextId(): Int? = null

    @Nullable
    override fun getButtonId(): Int? = null

    override fun onBackPrepare() {
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun onNext() {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Logs on every resume, so coming back to this screen records the events again.
     */
    override fun onResume() {
        super.onResume()
        EventLogger2.logGroupTwo(StringDecoder.decode("", ""))
        EventLogger2.logGroupOne(StringDecoder.decode("", ""))
        AnalyticsLogger.instance.logStringEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    override fun onPause() {
        super.onPause()
    }

    override fun getLogTag(): String = StringDecoder.decode("", "")

    override fun saveState(outState: Bundle) {
    }

    private fun setupViews() {
        goView?.let { targetView ->
            setupGuideClick(targetView)
        }
        contentView?.text = buildHighlightedTitle(R.string.your_personal_coach_3)
        // Both helpers read the view's current height, so they are posted to run later, once the
        // view has a height. They apply only on small screens.
        if (ScreenUtils.isSmallScreen(this)) {
            portraitView?.post {
                resizePortrait(this)
            }
            portraitBgView?.post {
                offsetPortraitBg(this)
            }
        }
    }

    /**
     * Uses the same marker stripping and index rule as buildHighlightedText in BaseGuideActivity,
     * and adds a semi-bold font span over the same range. If the font cannot be loaded, only the
     * colour span is applied.
     */
    private fun buildHighlightedTitle(@StringRes stringRes: Int, @ColorRes colorRes: Int = R.color.color_7240FF): SpannableString {
        if (stringRes <= 0) {
            return SpannableString("")
        }
        val textTmp = getString(stringRes)
        val startTag = textTmp.indexOf(StringDecoder.decode("", ""))
        val endTag = textTmp.lastIndexOf(StringDecoder.decode("", "")) - 3
        val content = textTmp.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "")
        val spannableString = SpannableString(content)
        val blueColor = ForegroundColorSpan(ContextCompat.getColor(this, colorRes))
        spannableString.setSpan(blueColor, startTag, endTag, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val font = ResourcesCompat.getFont(this, R.font.asap_semi_bold)
        if (font != null) {
            spannableString.setSpan(
                CustomTypefaceSpan("", font),
                startTag, endTag,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    private fun setupGuideClick(view: TextView) {
        view.setOnClickListener {
            openGuide(this, it)
        }
    }

    /**
     * The event is logged before navigation. The last argument, 101, is passed to
     * GuidePartActivity.start unchanged. This screen is closed with finishWithoutTransition after
     * the guide starts.
     */
    private fun openGuide(activity: NewWelcomeActivityV2, view: View) {
        AnalyticsLogger.instance.logStringEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        GuidePartActivity.start(
            activity,
            activity.getString(R.string.part_x, StringDecoder.decode("", "")),
            activity.getString(R.string.goal),
            101
        )
        activity.finishWithoutTransition()
    }

    // Shrinks the portrait to half its height, keeping its 750x774 aspect ratio.
    private fun resizePortrait(activity: NewWelcomeActivityV2) {
        val portraitLayoutParams = activity.portraitView!!.layoutParams
        if (portraitLayoutParams is ConstraintLayout.LayoutParams) {
            val p = portraitLayoutParams.apply {
                height = activity.portraitView!!.height / 2
                // For example, a height of 800 becomes 400, and the width becomes 400 / 774 * 750
                // ≈ 387.6, truncated to 387.
                width = ((height * 1f / 774) * 750).toInt()
                // 0 is ConstraintLayout's parent id, so constraining both start and end to it
                // centres the view horizontally.
                startToStart = 0
                endToEnd = 0
            }
            activity.portraitView!!.layoutParams = p
        }
    }

    private fun offsetPortraitBg(activity: NewWelcomeActivityV2) {
        val bgLayoutParams = activity.portraitBgView!!.layoutParams
        if (bgLayoutParams is ConstraintLayout.LayoutParams) {
            val p = bgLayoutParams.apply {
                startToStart = 0
                endToEnd = 0
                // A negative margin of half the height pulls the background up; a height of 600
                // gives a top margin of -300.
                topMargin = -activity.portraitBgView!!.height / 2
            }
            activity.portraitBgView!!.layoutParams = p
        }
    }
}
