/*
 * Lets the user pick a birth year from a wheel that runs from 1945 to the current year. The picker
 * value is an offset from 1945 and is kept in birthOffset. initViews seeds the offset, the value
 * listener updates it and onSaveInstanceState keeps it. Next and Skip both store the offset, log
 * an age group and open the question screen. A "do not answer" row toggles a stored flag, and
 * turning it on jumps ahead without saving the year.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.GuideRedirectActivity
import java.util.Calendar
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.NumberPickerView

class BGuideBirthActivity : GuideRedirectActivity() {

    /**
     * Going back clears the "do not answer" flag and resets the stored counter to 45, the default
     * offset (1945 + 45 = 1990).
     */
    override fun onBackPrepare() {
        UserPreferences.setFlag(this, false)
        UserPreferences.setCounter(this, 30 + 15)
    }

    override fun saveState(bundle: Bundle) {
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_birth
    }

    override fun getButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }

    // Index of the selected year, counted from 1945
    private var birthOffset = 45

    /**
     * Bundle key that carries birthOffset across instance-state saves.
     */
    private val BIRTH_YEAR_KEY = StringDecoder.decode("", "")

    private lateinit var numberPickerView: NumberPickerView
    private lateinit var tvDoNotAnswer: TextView
    private lateinit var ivDoNotAnswer: ImageView
    private lateinit var llDoNotAnswer: LinearLayout
    private lateinit var ivCake: ImageView
    private lateinit var tvSubtitle: TextView

    override fun onDoubleOnclick(view: View) {

    }

    override fun readArguments(bundle: Bundle?) {

    }

    override fun initData() {
        llDoNotAnswer.setOnClickListener {
            onNoAnswerClick(this, it)
        }
    }

    private fun onNoAnswerClick(activity: BGuideBirthActivity, v: View) {
        // When the row is already selected, a tap only deselects it and clears the flag, and the
        // user stays here. When it is unselected, a tap selects it, sets the flag and opens the
        // question screen.
        if (activity.ivDoNotAnswer.isSelected) {
            activity.ivDoNotAnswer.isSelected = false
            UserPreferences.setFlag(activity, false)
        } else {
            // Stops a second tap from opening the next screen twice.
            if (activity.clicking) {
                return
            }
            activity.clicking = true
            activity.ivDoNotAnswer.isSelected = true
            UserPreferences.setFlag(activity, true)
            activity.jumpToActivity(BGuideAnswerQuestionActivity::class.java, null)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(BIRTH_YEAR_KEY, birthOffset)
    }

    override fun initViews(bundle: Bundle?) {
        updateProgressBar(18, 21)
        // The preference value is only a fallback; a restored bundle replaces it with the offset
        // saved in onSaveInstanceState.
        birthOffset = (UserPreferences.getTargetMinutes(this))

        bundle?.let {
            birthOffset = (it.getInt(BIRTH_YEAR_KEY))
        }

        numberPickerView = findViewById(R.id.number_picker_view)
        tvDoNotAnswer = findViewById(R.id.do_not_answer_tv)
        ivDoNotAnswer = findViewById(R.id.do_not_answer_iv)
        llDoNotAnswer = findViewById(R.id.do_not_answer_ll)
        ivCake = findViewById(R.id.cake_iv)
        tvSubtitle = findViewById(R.id.subtitle_tv)
        // Mirror the header and the "do not answer" row for right-to-left locales
        if(LocaleHelper.isRtl(this)){
            var lp = ivCake.layoutParams as ConstraintLayout.LayoutParams
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            lp.startToStart = ConstraintLayout.LayoutParams.UNSET
            ivCake.layoutParams = lp

            lp = tvSubtitle.layoutParams as ConstraintLayout.LayoutParams
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            lp.endToEnd = ConstraintLayout.LayoutParams.UNSET
            lp.endToStart = R.id.cake_iv
            lp.startToEnd = ConstraintLayout.LayoutParams.UNSET
            lp.setMarginStart(0)
            lp.setMarginEnd(resources.getDimensionPixelSize(R.dimen.dp_12))
            tvSubtitle.layoutParams = lp

            // Re-adding the text before the icon reverses their order, and the icon's padding
            // keeps it apart from the text.
            llDoNotAnswer.removeAllViews()
            llDoNotAnswer.addView(tvDoNotAnswer)
            ivDoNotAnswer.setPadding(resources.getDimensionPixelSize(R.dimen.dp_8),resources.getDimensionPixelSize(R.dimen.dp_2),0,0)
            llDoNotAnswer.addView(ivDoNotAnswer)
        }
        numberPickerView.setContentTextTypeface(ResourcesCompat.getFont(this, R.font.asap_semi_bold))
        val years = getYearRange()
        numberPickerView.setDisplayedValues(years)
        // Indices 0 to lastIndex match the displayed strings, so value 45 shows "1990".
        numberPickerView.setMaxValue(years.lastIndex)
        numberPickerView.setMinValue(0)
        numberPickerView.setValue(birthOffset)
        // The scrolling listener captures this flag so that its first callback stays silent and
        // later changes vibrate.
        var vibrate = false
        numberPickerView.setOnValueChangedListener { picker, oldVal, newVal ->
            onYearValueChanged(this, picker as NumberPickerView, oldVal, newVal)
        }
        numberPickerView.setOnValueChangeListenerInScrolling { picker, oldVal, newVal ->
            if (ivDoNotAnswer.isSelected) {
                ivDoNotAnswer.isSelected = false
            }
            // The first scrolling callback does not vibrate
            if (newVal != oldVal && vibrate) {
                VibrateHelper.vibrate(this)
            }
            vibrate = true
        }
        ivDoNotAnswer.isSelected = UserPreferences.isFlagSet(this)
    }

    private fun onYearValueChanged(activity: BGuideBirthActivity, picker: NumberPickerView, oldVal: Int, newVal: Int){
        activity.birthOffset = newVal
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun onNext() {
        super.onNext()
        // Next sets isDarkMode to false and Skip sets it to true; otherwise the two paths run the
        // same steps.
        OnboardingPrefs.isDarkMode = false
        saveBirthYear()
        jumpToActivity(BGuideAnswerQuestionActivity::class.java, null)
    }

    private fun saveBirthYear() {
        UserPreferences.setCounter(this, birthOffset)
        // Converts the index back to a year. For example, offset 45 gives 1990, and an age of 30
        // then falls in group 2.
        val birthYear = 1945 + birthOffset
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val age = (currentYear - birthYear)
        val ageGroup = getAgeGroup(age)
        AnalyticsLogger.logStringEvent(
            this, StringDecoder.decode("", ""),
            "birthday_$ageGroup"
        )
        AnalyticsLogger.setUserProperty(
            StringDecoder.decode("", ""),
            "$ageGroup"
        )
    }


    /**
     * Each bound is exclusive, so 24 gives group 1, 25 gives group 2, and 55 or more gives group
     * 5.
     */
    private fun getAgeGroup(age: Int): Int {
        return when {
            age < 25 -> 1
            age < 35 -> 2
            age < 45 -> 3
            age < 55 -> 4
            else -> 5
        }
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.isDarkMode = true
        saveBirthYear()
        jumpToActivity(BGuideAnswerQuestionActivity::class.java, null)
    }

    /**
     * Both ends are inclusive, so index i maps to startYear + i, which matches saveBirthYear only
     * with the default start of 1945.
     */
    private fun getYearRange(startYear: Int = 1945): Array<String> {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val range = ArrayList<String>()
        for (year in startYear..currentYear) {
            range.add(year.toString())
        }
        return range.toTypedArray()
    }
}
