/*
 * Onboarding page that shows the user's current and desired body side by side, each with an
 * illustration and a weight label, under a styled subtitle, and then goes on to
 * GuideBodySummeryActivity. All values are read from UserPreferences once, in initViews. There is
 * no user input to keep, so the state hooks are empty and the next button is enabled at once. The
 * unit from getRepeatCount sets the suffix after both weights. The subtitle is a SpannableString
 * in which marked runs lose their markers and become bold black, while the percentage text is
 * enlarged and coloured.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import base.BaseActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan

class GuideBodyChangeActivity : BaseActivity() {

    companion object {
    }
    private var titleTv: TextView? = null
    private var subTitleTv: TextView? = null
    private var currentBodyIv: ImageView? = null
    private var desiredBodyIv: ImageView? = null
    private var currentWeightTv: TextView? = null
    private var desiredWeightTv: TextView? = null

    override fun getLayoutResId(): Int = R.layout.activity_guide_body_change

    override fun getNextButtonId(): Int? = R.id.next_tv

    override fun getPageKey(): String = StringDecoder.decode("", "")

    override fun isCustomBackEnabled(): Boolean = true

    override fun onPageShown() {}

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initViews(savedInstanceState: Bundle?) {
        val paraText = getString(R.string.body_data)
        setupTitle(2, 4, 7, 8, TextFormatter.toTitleCaseWords(paraText))
        titleTv = findViewById(R.id.title_tv)
        titleTv?.text = getTextRes(R.string.amazing_changes_hitting_goal_gpt)

        subTitleTv = findViewById(R.id.sub_title_tv)
        subTitleTv?.text = buildSubtitle()
        currentBodyIv = findViewById(R.id.current_body_iv)
        desiredBodyIv = findViewById(R.id.desired_body_iv)
        currentWeightTv = findViewById(R.id.current_weight_tv)
        desiredWeightTv = findViewById(R.id.desired_weight_tv)

        // Shrink-to-fit only for current weight text
        run {
            val currentText = currentWeightText()
            val textPaint = currentWeightTv?.paint
            // A missing view gives a width of 0, which skips the scaling.
            val measuredWidth = if (textPaint != null) textPaint.measureText(currentText) else 0f
            val maxWidth = resources.getDimensionPixelOffset(R.dimen.dp_60)
            if (measuredWidth > 0f && measuredWidth > maxWidth.toFloat()) {
                val scale = maxWidth.toFloat() / measuredWidth
                if (scale > 0f) {
                    val scaledSize = currentWeightTv?.textSize!! * scale
                    currentWeightTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize)
                }
            }
            currentWeightTv?.text = currentText
        }

        desiredWeightTv?.text = desiredWeightText()

        // The current body comes from getCoinCount and the desired body from rewardCountOrOne;
        // both go through the same drawable mapping.
        currentBodyIv?.setImageResource(bodyTypeDrawable(UserPreferences.instance.getCoinCount(this)))
        desiredBodyIv?.setImageResource(bodyTypeDrawable(rewardCountOrOne()))
        setNextEnabled(true)
    }

    override fun onReady() {}

    /**
     * Maps 0 to type 1, 1 to type 3, 2 to type 4 and 3 to type 5. Any other value, negative ones
     * included, falls back to type 3.
     */
    fun bodyTypeDrawable(count: Int): Int {
        return when (count) {
            0 -> R.drawable.ic_body_type_1_female
            1 -> R.drawable.ic_body_type_3_female
            2 -> R.drawable.ic_body_type_4_female
            3 -> R.drawable.ic_body_type_5_female
            else -> R.drawable.ic_body_type_3_female
        }
    }

    private fun rewardCountOrOne(): Int {
        val count = UserPreferences.instance.getRewardCount(this)
        // A negative count becomes 1, which bodyTypeDrawable turns into the type 3 image.
        return if (count < 0) 1 else count
    }

    private fun currentWeightText(): String {
        val unit = UserPreferences.instance.getRepeatCount(this)
        val weight = UserPreferences.instance.getHeightAsUnit(this, unit)
        // The number is formatted from a decoded pattern, and the same suffix logic as the desired
        // weight is added after it.
        return String.format(StringDecoder.decode("", ""), weight) + unitSuffix()
    }

    private fun desiredWeightText(): String {
        val unit = UserPreferences.instance.getRepeatCount(this)
        val kg = UserPreferences.instance.getWeightKg(this, unit)
        return String.format(StringDecoder.decode("", ""), kg) + unitSuffix()
    }

    fun unitSuffix(): String {
        val unit = UserPreferences.instance.getRepeatCount(this)
        // A unit of 0 means pounds; any other value shows kilograms.
        return if (unit == 0) getString(R.string.lbs) else getString(R.string.kg_small)
    }

    override fun isTransparentStatus(): Boolean = true

    private fun buildSubtitle(): SpannableString {
        val highlight = getString(R.string.eighty_eight_percent)
        val template = getString(R.string.body_change_sub_title_gpt, highlight)
        val pattern = StringDecoder.decode("", "")
        // findAll is lazy and runs over the original template, so match indexes count the marker
        // characters that cleaned no longer has.
        val matches = Regex(pattern).findAll(template)
        var offset = 0
        val cleaned = template.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "")
        val sb = SpannableString(cleaned)
        applyHighlight(sb, highlight)
        // Each earlier match removes 7 characters, so starts shift back by offset. Example: a
        // second match at 20..35 gives start 20 - 7 = 13 and end 35 - 7 - 6 = 22.
        for (m in matches) {
            val start = m.range.first - offset
            val end = m.range.last - offset - 6
            sb.setSpan(CustomTypefaceSpan(StringDecoder.decode("", ""), ResourcesCompat.getFont(this, R.font.asap_bold)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            offset += 7
        }
        return sb
    }

    private fun applyHighlight(sb: SpannableString, highlight: String): SpannableString {
        // Expects the highlight to be in the text; indexOf finds its first occurrence only.
        val idx = sb.indexOf(highlight)
        val end = idx + highlight.length
        sb.setSpan(RelativeSizeSpan(1.2f), idx, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return applyBoldColor(sb, highlight, R.color.color_7240FF)
    }

    /**
     * Styles the first occurrence of token with the bold font and the given colour, on the same
     * span range as the size change.
     */
    private fun applyBoldColor(sb: SpannableString, token: String, colorRes: Int): SpannableString {
        val idx = sb.indexOf(token)
        val end = idx + token.length
        sb.setSpan(CustomTypefaceSpan(StringDecoder.decode("", ""), ResourcesCompat.getFont(this, R.font.asap_bold)), idx, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, colorRes)), idx, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sb
    }

    override fun onDoubleOnclick(view: View) {}

    override fun openNextPart() {
        super.openNextPart()
        navigateTo(GuideBodySummeryActivity::class.java, null)
    }

    override fun getNextLabelResId(): Int? = R.string.great

    override fun onSaveState(outState: Bundle) {}

    override fun openPrevPart() {
        super.openPrevPart()
        navigateTo(GuideBodySummeryActivity::class.java, null)
    }
}
