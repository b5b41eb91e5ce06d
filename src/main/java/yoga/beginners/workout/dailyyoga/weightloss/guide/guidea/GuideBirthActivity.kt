/*
 * Onboarding page where the user picks a birth year on a scrolling picker, or ticks a
 * do-not-answer option, and then goes on to GuideCurrentBodyShapeActivity. The picker works on
 * indexes into a year list that starts at 1945, so selectedValue is an index, not a year. The
 * index is read from UserPreferences, replaced by saved instance state when there is one, and
 * written back when the page is left. BaseActivity runs the steps: initViews finds and wires the
 * views, onReady adds the row click handler that relies on them, and openNextPart or openPrevPart
 * save the index, log an age group to analytics and navigate.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.BaseActivity
import locale.LocaleHelper
import java.util.Calendar
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.NumberPickerView

class GuideBirthActivity : BaseActivity() {

    private val valueKey = StringDecoder.decode("", "")
    /**
     * Picker index, not a year: the default 45 selects 1945 + 45 = 1990 in yearOptions.
     */
    private var selectedValue = 45
    private lateinit var numberPicker: NumberPickerView
    private lateinit var doNotAnswerTv: TextView
    private lateinit var doNotAnswerIv: ImageView
    private lateinit var doNotAnswerLl: LinearLayout
    private lateinit var cakeIv: ImageView
    private lateinit var subtitleTv: TextView

    override fun getLayoutResId(): Int = R.layout.activity_guide_birth

    override fun getNextButtonId(): Int? = R.id.next_tv

    override fun getPageKey(): String = StringDecoder.decode("", "")

    override fun getNextLabelResId(): Int? = R.string.rp_next

    override fun isTransparentStatus(): Boolean = true

    /**
     * Each time the page is shown, the do-not-answer flag is cleared and the stored counter is
     * reset to index 45.
     */
    override fun onPageShown() {
        UserPreferences.instance.setFlag(this, false)
        UserPreferences.instance.setCounter(this, 45)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the picker position across recreation; initViews reads it back under the same key.
        outState.putInt(valueKey, selectedValue)
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initViews(savedInstanceState: Bundle?) {
        val paraText = getString(R.string.body_data)
        setupTitle(2, 4, 4, 8, TextFormatter.toTitleCaseWords(paraText))
        // The stored preference is only the starting point; a saved instance state, when present,
        // takes precedence.
        selectedValue = UserPreferences.instance.getTargetMinutes(this)
        if (savedInstanceState != null) {
            selectedValue = savedInstanceState.getInt(valueKey)
        }
        numberPicker = findViewById(R.id.number_picker_view)
        doNotAnswerTv = findViewById(R.id.do_not_answer_tv)
        doNotAnswerIv = findViewById(R.id.do_not_answer_iv)
        doNotAnswerLl = findViewById(R.id.do_not_answer_ll)
        cakeIv = findViewById(R.id.cake_iv)
        subtitleTv = findViewById(R.id.subtitle_tv)

        // In right-to-left layouts, the cake icon and subtitle constraints are redone so the
        // subtitle sits after the icon, with its margin on the end side.
        if (LocaleHelper.isRtl(this)) {
            (cakeIv.layoutParams as ConstraintLayout.LayoutParams).apply {
                endToEnd = ConstraintLayout.LayoutParams.UNSET
                endToStart = ConstraintLayout.LayoutParams.PARENT_ID
            }.also { cakeIv.layoutParams = it }
            (subtitleTv.layoutParams as ConstraintLayout.LayoutParams).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                endToStart = ConstraintLayout.LayoutParams.UNSET
                startToEnd = R.id.cake_iv
                startToStart = ConstraintLayout.LayoutParams.UNSET
                marginStart = 0
                marginEnd = resources.getDimensionPixelSize(R.dimen.dp_12)
            }.also { subtitleTv.layoutParams = it }
            // Re-adding the children puts the text before the icon in the row, and the icon's left
            // padding then acts as the gap between them.
            doNotAnswerLl.removeAllViews()
            doNotAnswerLl.addView(doNotAnswerTv)
            doNotAnswerIv.setPadding(
                resources.getDimensionPixelSize(R.dimen.dp_8),
                resources.getDimensionPixelSize(R.dimen.dp_2),
                0,
                0
            )
            doNotAnswerLl.addView(doNotAnswerIv)
        }
        numberPicker.setContentTextTypeface(ResourcesCompat.getFont(this, R.font.asap_semi_bold))

        // One entry per year from 1945 through the current year, so picker index i shows year 1945
        // + i.
        val years = yearOptions()
        // Skips the vibration for the first scroll callback
        var hasChanged = false
        numberPicker.apply {
            displayedValues = years
            // The highest index is the current year, for example 80 when the list runs 1945 to
            // 2025.
            maxValue = years.size - 1
            minValue = 0
            // A stored or restored index is expected to lie in 0..maxValue.
            value = selectedValue
            setOnValueChangedListener { _, _, newVal ->
                selectedValue =  newVal
            }
            // Scrolling clears the tick only on screen; the stored flag stays as it was until the
            // row is tapped or the page is shown again.
            setOnValueChangeListenerInScrolling { _, oldVal, newVal ->
                if (doNotAnswerIv.isSelected) doNotAnswerIv.isSelected = false
                if (newVal != oldVal && hasChanged) VibrateHelper.vibrate(this@GuideBirthActivity)
                hasChanged = true
            }
        }
        // The tick is restored from the stored flag after the picker is set up.
        doNotAnswerIv.isSelected = UserPreferences.instance.isFlagSet(this)
    }

    override fun onReady() {
        // Unticking only clears the flag and stays on the page. Ticking sets the flag and leaves
        // at once, without saveBirthYear, so the stored counter is not updated.
        doNotAnswerLl.setOnClickListener {
            if (doNotAnswerIv.isSelected) {
                doNotAnswerIv.isSelected = false
                UserPreferences.instance.setFlag(this, false)
            } else if (!isBusy()) {
                setBusy(true)
                doNotAnswerIv.isSelected = true
                UserPreferences.instance.setFlag(this, true)
                navigateTo(GuideCurrentBodyShapeActivity::class.java, null)
            }
        }
    }
    /**
     * The range is inclusive, so the list has currentYear - 1944 entries, and it grows with the
     * device clock.
     */
    private fun yearOptions(): Array<String> {
        val startYear = 1945
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        val list = mutableListOf<String>()

        for (year in startYear..currentYear) {
            list.add(year.toString())
        }

        return list.toTypedArray()
    }

    /**
     * Turns the dark mode setting off, saves the index and age group, then navigates to the same
     * next page.
     */
    override fun openPrevPart() {
        super.openPrevPart()
        OnboardingPrefs.instance.setDarkMode(false)

        saveBirthYear()
        navigateTo(GuideCurrentBodyShapeActivity::class.java, null)
    }

    /**
     * Turns the dark mode setting on before it saves and navigates.
     */
    override fun openNextPart() {
        super.openNextPart()
        OnboardingPrefs.instance.setDarkMode(true)

        saveBirthYear()
        navigateTo(GuideCurrentBodyShapeActivity::class.java, null)
    }

    private fun saveBirthYear() {
        // The index is stored as it is, not the year, so initViews can put the picker back on it
        // directly.
        UserPreferences.instance.setCounter(this, selectedValue )
        // The 1945 offset has to match startYear in yearOptions, or the age would be off by the
        // difference.
        val birthYear = selectedValue + 1945
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val age = currentYear - birthYear
        // Groups are ten-year bands: an age of 24 gives group 1, 30 gives group 2, 54 gives group
        // 4, and 55 or more gives group 5.
        val ageGroup = when {
            age < 25 -> 1
            age < 35 -> 2
            age < 45 -> 3
            age < 55 -> 4
            else -> 5
        }
        // The same group number goes to an event named "birthday_" plus the group, and to a user
        // property.
        AnalyticsLogger.instance.logStringEvent(this,
            StringDecoder.decode("", ""),
            "birthday_" + ageGroup)
            AnalyticsLogger.instance.setUserProperty(StringDecoder.decode("", ""), "$ageGroup")
    }

    override fun onSaveState(outState: Bundle) {}

    override fun onDoubleOnclick(view: View) {}

}
