/*
 * Builds an onboarding summary screen from values stored in UserPreferences: a BMI figure placed
 * along a ruler, lifestyle, activity-level and exercise labels, and a body-type picture. initViews
 * binds every view first, then fills them in a fixed order. updateBmi computes a rounded BMI and
 * hands it to updateBmiText and, once layout has run, to positionIndicator, which slides goalTv
 * along the ruler by changing its start margin. onNext and onSkip both open BGuideRewardActivity
 * and differ only in the OnboardingPrefs.isDarkMode value they set first.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.music2.ErrorReporter
import app.settings.OnboardingPrefs
import base.GuideRedirectActivity
import explore.AppSettings
import kotlin.math.roundToInt
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.OvalImageView
import yoga.beginners.workout.dailyyoga.weightloss.views.ProgressView

class BGuideFitnessSummaryActivity : GuideRedirectActivity() {


    private lateinit var goalTv: AppCompatTextView
    private lateinit var yourBmiImg: View
    private lateinit var rulerView: ProgressView
    private lateinit var leftTv: TextView
    private lateinit var centerTv: TextView
    private lateinit var rightTv: TextView
    private lateinit var bodyTypeImg: OvalImageView
    private lateinit var lifestyleContentTv: AppCompatTextView
    private lateinit var activityLevelContentTv: AppCompatTextView
    private lateinit var exerciseContentTv: AppCompatTextView
    private lateinit var bmiTitleTv: AppCompatTextView
    private lateinit var bmiDesTv: AppCompatTextView
    private lateinit var normalTv: TextView
    private lateinit var bodyTv: TextView
    /**
     * Gradient handed to rulerView only when the BMI is below 21.5; otherwise the ruler keeps the
     * colours its layout gives it.
     */
    private val rulerColors = intArrayOf(
        Color.parseColor(StringDecoder.decode("", "")), Color.parseColor(StringDecoder.decode("", ""))
    )

    private fun reset() {
    }

    override fun readArguments(arguments: Bundle?) {

    }

    override fun initViews(savedState: Bundle?) {
        updateProgressBar(19, 21)
        // Every lateinit view below must be assigned before updateBmi and the other fill-in
        // methods run, because reading an unassigned lateinit field throws
        // UninitializedPropertyAccessException.
        goalTv = findViewById(R.id.goal_tv)

        yourBmiImg = findViewById(R.id.your_bmi_img)
        rulerView = findViewById(R.id.include_ruler_top)
        leftTv = findViewById(R.id.left_tv)
        centerTv = findViewById(R.id.center_tv)
        rightTv = findViewById(R.id.right_tv)
        bodyTypeImg = findViewById(R.id.body_type_img)
        lifestyleContentTv = findViewById(R.id.lifestyle_content_tv)
        activityLevelContentTv = findViewById(R.id.activity_level_content_tv)
        exerciseContentTv = findViewById(R.id.exercise_content_tv)
        bmiTitleTv = findViewById(R.id.bmi_title_tv)
        bmiDesTv = findViewById(R.id.bmi_des_tv)
        normalTv = findViewById(R.id.normal_tv)
        bodyTv = findViewById(R.id.body_tv)
        if (AppSettings.getInstance().isEnglish(this)){
            bodyTv.text = getString(R.string.body_mass_index)
        }else{
            bodyTv.text = getString(R.string.bmi)
        }
        normalTv.text = getString(R.string.normal)+""
        // Update BMI and other data
        updateBmi()
        // Only a stored value of exactly 1 picks the sedentary label; every other value, including
        // an unset default, shows the healthy label.
        if (UserPreferences.getReminderHour(this) == 1) {
            lifestyleContentTv.text = getString(R.string.sedentary)
        } else {
            lifestyleContentTv.text = getString(R.string.bmi_healthy)
        }
        val level = UserPreferences.getStreak(this)
        // A stored 1 maps to medium and 2 to high; any other value falls to low, and each label is
        // passed through capitalizeFirst.
        val activityText = when (level) {
            1 -> TextFormatter.capitalizeFirst(getString(R.string.medium))
            2 -> TextFormatter.capitalizeFirst(getString(R.string.activity_level_high_gpt))
            else -> TextFormatter.capitalizeFirst(getString(R.string.activity_level_low_gpt))
        }
        activityLevelContentTv.text = activityText
        updateExerciseText()
        updateBodyTypeImage()
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    private fun updateBmi() {
        // The whole computation and view update sit inside one try, so any exception is reported
        // under this screen's log tag and leaves the BMI views as the layout drew them.
        try {
            // The unit-0 value is divided by 100 and squared as the divisor; if both stored values
            // are 0 the quotient is NaN and roundToInt below throws, landing in the catch.
            val heightInMeters = UserPreferences.getWeightInUnit(this, 0).toDouble() / 100
            val weightInKg = UserPreferences.getHeightAsUnit(this, 1).toDouble()
            var bmi = (weightInKg / (heightInMeters * heightInMeters)).toFloat()
            // Rounds to one decimal place, for example 65 / (1.7 * 1.7) = 22.49, which becomes
            // 224.9, then 225, then 22.5.
            bmi = (bmi * 10).roundToInt() / 10.0f
            // Below 21.5 the ruler switches to a two-ended scale: the centre label is hidden and
            // the ends read underweight and healthy, matching the 15.5 to 21.5 range
            // positionIndicator uses for such values.
            if (bmi.toDouble() < 21.5) {
                rulerView.setGradientColors(rulerColors)
                centerTv.visibility = View.INVISIBLE
                leftTv.text = getString(R.string.rp_bmi_underweight)
                rightTv.text = getString(R.string.bmi_healthy)
            }
            goalTv.text = getString(R.string.you) + ": " + bmi
            // Posting defers the placement until the views are laid out, so the widths
            // positionIndicator reads come from a measured layout rather than zero.
            yourBmiImg.post { positionIndicator(this, bmi) }
            updateBmiText(bmi)
        } catch (e: Exception) {
            ErrorReporter.report(e, getLogTag() + " updateBmi")
        }
    }

    /**
     * Converts the BMI into a start margin for goalTv, using one linear scale below 21.5 and
     * another from 20 to 30 above it, then makes the label visible.
     */
    private fun positionIndicator(activity: BGuideFitnessSummaryActivity, bmi: Float) {
        val padding = activity.resources.getDimensionPixelSize(R.dimen.dp_20)
        val rulerRight = padding + activity.yourBmiImg.width + padding
        // The usable track is two dp_20 paddings plus the indicator image's width, minus goalTv's
        // own width, so the label's end cannot run past the track.
        val rulerWidth = rulerRight - activity.goalTv.width
        var pos: Float
        val params = activity.goalTv.layoutParams as ConstraintLayout.LayoutParams
        // For example, BMI 18.5 gives 3 / 6 = half of rulerWidth, and BMI 22.5 gives 2.5 / 10 = a
        // quarter of rulerWidth.
        if (bmi < 21.5) {
            pos = (rulerWidth * (bmi - 15.5) / 6.0).toFloat()
        } else {
            pos = (rulerWidth * (bmi - 20) / 10.0f)
        }
        val edge = activity.resources.getDimensionPixelSize(R.dimen.dp_4)
        val min = edge.toFloat()
        val max = (rulerWidth - edge).toFloat()
        // Keeps the label at least dp_4 from either end, so a BMI far outside the scale, such as
        // 12 or 40, pins it to an edge instead of pushing it off the track.
        if (pos < min) {
            pos = min
        } else if (pos > max) {
            pos = max
        }
        params.setMarginStart(pos.toInt())
        activity.goalTv.layoutParams = params
        activity.goalTv.visibility = View.VISIBLE
    }

    private fun updateBmiText(bmi: Float) {
        // Because the BMI arrives rounded to one decimal, nothing can fall between 18.4 and 18.5
        // or between 24.9 and 25.0; for example 22.5 takes the middle branch.
        when {
            bmi <= 18.4 -> {
                bmiTitleTv.text = getString(R.string.low_bmi_gpt)
                bmiDesTv.text = getString(R.string.low_bmi_des_gpt)
            }

            bmi <= 24.9 -> {
                // Only the middle band clears bmiTitleTv's compound drawables; the other two bands
                // keep whatever drawables the layout set.
                bmiTitleTv.setCompoundDrawables(null, null, null, null)
                bmiTitleTv.text = getString(R.string.best_bmi_gpt)
                bmiDesTv.text = getString(R.string.best_bmi_des_gpt)
            }

            else -> {
                bmiTitleTv.text = getString(R.string.risks_bmi_gpt)
                bmiDesTv.text = getString(R.string.risks_bmi_des_gpt)
            }
        }
    }

    private fun updateBodyTypeImage() {
        // Values 0 to 4 choose a body-size pair, and a completed count of exactly 1 picks the male
        // image over the female one; any other body-type value returns after the background colour
        // has already been set, leaving the layout's image in place.
        val bodyType = UserPreferences.getCoinCount(this)
        bodyTypeImg.setBackgroundColor(ContextCompat.getColor(this, R.color.color_f1ecff))
        when (bodyType) {
            0 -> if (UserPreferences.getCompletedCount(this) == 1) bodyTypeImg.setImageResource(R.drawable.img_male_thin) else bodyTypeImg.setImageResource(
                R.drawable.img_female_regular
            )

            1 -> if (UserPreferences.getCompletedCount(this) == 1) bodyTypeImg.setImageResource(R.drawable.img_male_regular) else bodyTypeImg.setImageResource(
                R.drawable.img_female_flabby
            )

            2 -> if (UserPreferences.getCompletedCount(this) == 1) bodyTypeImg.setImageResource(R.drawable.img_male_extra) else bodyTypeImg.setImageResource(
                R.drawable.img_female_extra
            )

            3 -> if (UserPreferences.getCompletedCount(this) == 1) bodyTypeImg.setImageResource(R.drawable.img_male_excess_fat) else bodyTypeImg.setImageResource(
                R.drawable.img_female_excess_fat
            )

            4 -> if (UserPreferences.getCompletedCount(this) == 1) bodyTypeImg.setImageResource(R.drawable.img_male_very_high_fat) else bodyTypeImg.setImageResource(
                R.drawable.img_female_very_high_fat
            )

            else -> return
        }
    }

    private fun updateExerciseText() {
        // Each of the three stored answers maps 1 to 2, 2 to 3 and everything else to 1, so the
        // sum always lies between 3 and 9.
        val dailySteps = when (UserPreferences.getStepCount(this)) {
            1 -> 2
            2 -> 3
            else -> 1
        }
        val stepsScore = when (UserPreferences.getLevelCode(this)) {
            1 -> 2
            2 -> 3
            else -> 1
        }
        val caloriesScore = when (UserPreferences.getDayCount(this)) {
            1 -> 2
            2 -> 3
            else -> 1
        }
        // For example, answers 1, 1 and 0 score 2 + 2 + 1 = 5, which is occasional; reaching 8
        // needs at least two answers of 2 and the third of 1 or 2.
        val score = dailySteps + stepsScore + caloriesScore
        val exerciseText = when {
            score >= 8 -> getString(R.string.frequent_workouts_gpt)
            score >= 5 -> getString(R.string.occasional_workouts_gpt)
            else -> getString(R.string.no_regular_workouts_gpt)
        }
        exerciseContentTv.text = exerciseText
    }

    override fun onSkip() {
        super.onSkip()
        // Skipping stores true in the dark-mode flag before going on to the same reward screen
        // that onNext opens.
        OnboardingPrefs.isDarkMode = true
        reset()
        jumpToActivity(BGuideRewardActivity::class.java, null)
    }

    override fun onNext() {
        super.onNext()
        OnboardingPrefs.isDarkMode = false
        reset()
        jumpToActivity(BGuideRewardActivity::class.java, null)
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun getLayoutResId(): Int = R.layout.activity_fitness_summery

    override fun getButtonId(): Int? = R.id.next_tv

    override fun getButtonTextId(): Int? = R.string.rp_next

    override fun getLogTag(): String = StringDecoder.decode("", "")

    override fun onBackPrepare() {
    }

    override fun saveState(outState: Bundle) {
    }

    override fun initData() {

    }
}
