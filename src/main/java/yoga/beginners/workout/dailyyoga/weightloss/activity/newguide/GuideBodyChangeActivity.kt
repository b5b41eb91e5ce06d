/*
 * Shows a guide step that compares the user's current and desired body type and weight, all read
 * from WelcomeActivity.sharedInstance. initViews finds the views, shrinks the current-weight text
 * size to fit a fixed width, fills both weight labels and maps the stored body type codes to
 * drawables. Both weight helpers share one unit rule: unit type 0 leaves the stored value as it
 * is, and any other value passes it through MathUtils.convertWeight before formatting. Next and
 * skip both lead to GuideBodySummeryActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import hm.MathUtils
import sl.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import zj.BaseActivity

class GuideBodyChangeActivity : BaseActivity() {

    private var titleTv: TextView? = null
    private var currentBodyIv: ImageView? = null
    private var desiredBodyIv: ImageView? = null
    private var currentWeightTv: TextView? = null
    private var desiredWeightTv: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_body_change
    }

    override fun onDoubleOnclick(view: View) {}

    override fun getTitleRes(): Int? {
        return 2131820910
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun onRestoreState(bundle: Bundle) {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun hasTitleBar(): Boolean {
        return true
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun bindListeners() {
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val headTitle: String = getString(2131820640)
        initGuideProgress(2, 4, 0 + 6, 1 + 6, headTitle)

        titleTv = findViewById(R.id.title_tv)
        if (titleTv != null) {
            titleTv!!.text = getStyledText(2131820639)
        }
        TextStyler.applyTitleStyle(titleTv, resources)

        currentBodyIv = findViewById(R.id.current_body_iv)
        desiredBodyIv = findViewById(R.id.desired_body_iv)
        currentWeightTv = findViewById(R.id.current_weight_tv)
        desiredWeightTv = findViewById(R.id.desired_weight_tv)

        // Ensure current weight text fits the fixed TextView width.
        val currentWeightText: String = getCurrentWeightText()
        val maxWidth: Int = resources.getDimensionPixelOffset(R.dimen.dp_60)
        currentWeightTv?.let { tv ->
            val measuredWidth: Float = tv.paint.measureText(currentWeightText)
            // Example: with maxWidth 120px and a measured width of 150px the ratio is 0.8, so a
            // 40px text size becomes 32px. Text that already fits, or that measures zero, keeps
            // its size.
            if (measuredWidth > 0f && measuredWidth > maxWidth) {
                val ratio: Float = maxWidth.toFloat() / measuredWidth
                val newTextSize: Float = tv.textSize * ratio
                if (ratio > 0f) {
                    // COMPLEX_UNIT_PX is used because tv.textSize is already in pixels; a scaled
                    // unit would convert the value a second time.
                    tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, newTextSize)
                }
            }
        }
        currentWeightTv?.text = currentWeightText
        desiredWeightTv?.text = getDesiredWeightText()

        // The current image uses the stored current body type directly. The desired image goes
        // through currentBodyType, which turns an unset negative desired type into 1.
        currentBodyIv?.setImageResource(getBodyImageRes(WelcomeActivity.sharedInstance.getCurrentBodyType()))
        desiredBodyIv?.setImageResource(getBodyImageRes(currentBodyType))
        setNextEnabled(true)
    }

    /**
     * Returns the desired body type from the shared model, replacing any negative value with 1.
     */
    private val currentBodyType: Int
        private get() {
            var type: Int = WelcomeActivity.sharedInstance.getDesiredBodyType()
            if (type < 0) {
                type = 1
            }
            return type
        }

    /**
     * Codes 0..5 each map to one drawable, with 3 giving type_6, 4 giving type_4 and 5 giving
     * type_5. Any other code falls back to type_3, the same image as code 2.
     */
    fun getBodyImageRes(bodyType: Int): Int {
        when (bodyType) {
            0 -> return R.drawable.ic_body_type_1_female
            1 -> return R.drawable.ic_body_type_2_female
            2 -> return R.drawable.ic_body_type_3_female
            3 -> return R.drawable.ic_body_type_6_female
            4 -> return R.drawable.ic_body_type_4_female
            5 -> return R.drawable.ic_body_type_5_female
            else -> return R.drawable.ic_body_type_3_female
        }
    }

    fun getCurrentWeightText(): String {
        // The number and the unit label both depend on the same unitType check, so they cannot
        // disagree.
        var weight: Double = WelcomeActivity.sharedInstance.getCurrentWeight()
        if (WelcomeActivity.sharedInstance.getUnitType() != 0) {
            weight = MathUtils.convertWeight(weight, 0)
        }
        return String.format(StringDecoder.decode("", ""), weight) + getWeightUnit()
    }

    fun getDesiredWeightText(): String {
        var weight: Double = WelcomeActivity.sharedInstance.getDesiredWeight()
        if (WelcomeActivity.sharedInstance.getUnitType() != 0) {
            weight = MathUtils.convertWeight(weight, 0)
        }
        return String.format(StringDecoder.decode("", ""), weight) + getWeightUnit()
    }

    fun getWeightUnit(): String {
        // Picks the unit label with the same unitType == 0 test that the weight helpers use.
        return if (WelcomeActivity.sharedInstance.getUnitType() == 0) getString(2131820999) else getString(2131820987)
    }

    /**
     * This step saves no level, so there is nothing to clear.
     */
    override fun clearSavedLevel() {
    }

    override fun onNextClicked() {
        super.onNextClicked()
        startNextActivity(GuideBodySummeryActivity::class.java, null)
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        startNextActivity(GuideBodySummeryActivity::class.java, null)
    }

    override fun keepScreenOn(): Boolean {
        return true
    }

    companion object
}
