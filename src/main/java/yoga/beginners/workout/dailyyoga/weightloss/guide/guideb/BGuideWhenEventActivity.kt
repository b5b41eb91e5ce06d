/*
 * Collects an event date between the screen's reference date and twenty years later, using linked
 * year, month and day wheels, or lets the user decline to answer. readArguments fixes the
 * reference date and the first selection, and initViews then wires up the wheels. Wheel ranges
 * update in a cascade: a year change narrows the months, and a month change narrows the days. Each
 * wheel change writes the chosen date to UserPreferences, while going back or choosing
 * do-not-answer writes -1. Next and skip both go on to BGuidePlanGeneratingActivity and differ in
 * the dark-mode flag they store.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.GuideRedirectActivity
import locale.LocaleHelper
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.NumberPickerView

class BGuideWhenEventActivity : GuideRedirectActivity() {
    /**
     * Bundle keys used by onSaveInstanceState and readArguments to carry the reference time and
     * the do-not-answer flag across recreation.
     */
    private val TIMESTAMP_KEY = StringDecoder.decode("", "")
    private val DO_NOT_ANSWER_KEY = StringDecoder.decode("", "")
    private lateinit var yearPicker: NumberPickerView
    private lateinit var monthPicker: NumberPickerView
    private lateinit var dayPicker: NumberPickerView
    private lateinit var tvDonotAnswer: TextView
    private lateinit var ivDonotAnswer: ImageView
    private lateinit var llDonotAnswer: LinearLayout
    /**
     * Reference instant from which every calendar here is derived through getCurrentCalendar, so
     * all ranges are measured from it rather than from the live clock.
     */
    private var startTimestamp = System.currentTimeMillis()
    /**
     * Selected date with a 1-based month, matching the month wheel's values.
     */
    private var selectedDay = 0
    private var selectedMonth = 0
    private var selectedYear = 0
    /**
     * Date of startTimestamp, again with a 1-based month; it is the earliest date the wheels
     * offer.
     */
    private var lastedDay = 0
    private var lastedMonth = 0
    private var lastedYear = 0
    private var isDonotAnswer = false

    /**
     * Restores the reference time first, because the lasted fields and the range check below are
     * computed from it.
     */
    override fun readArguments(bundle: Bundle?) {
        if (bundle != null) {
            startTimestamp = bundle.getLong(TIMESTAMP_KEY, startTimestamp)
            isDonotAnswer = bundle.getBoolean(DO_NOT_ANSWER_KEY, isDonotAnswer)
        }
        val calendar = getCurrentCalendar()
        lastedDay = calendar.get(Calendar.DATE)
        lastedMonth = calendar.get(Calendar.MONTH) + 1
        lastedYear = calendar.get(Calendar.YEAR)
        // A stored value outside the twenty-year window, including the -1 written by back or
        // do-not-answer, falls back to the reference date.
        val timestamp = UserPreferences.getLastUpdated(this)
        if (isTimestampRange(timestamp)) {
            calendar.timeInMillis = timestamp
            selectedDay = calendar.get(Calendar.DATE)
            selectedMonth = calendar.get(Calendar.MONTH) + 1
            selectedYear = calendar.get(Calendar.YEAR)
        } else {
            selectedDay = lastedDay
            selectedMonth = lastedMonth
            selectedYear = lastedYear
        }
    }

    /**
     * Inclusive window from startTimestamp to the same instant twenty years later, matching the 21
     * entries of yearPeriod.
     */
    private fun isTimestampRange(timestamp: Long): Boolean {
        val calendar = getCurrentCalendar()
        val startTime = calendar.timeInMillis
        calendar.add(Calendar.YEAR, 20)
        val endTime = calendar.timeInMillis
        return startTime <= timestamp && timestamp <= endTime
    }

    override fun initData() {}
    private fun prepareNavigation() {}
    /**
     * Clears any stored date when leaving backwards, so a later visit starts from the reference
     * date.
     */
    override fun onBackPrepare() {
        UserPreferences.setTimestamp(this, -1)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_when_event
    }

    override fun initViews(bundle: Bundle?) {
        yearPicker = findViewById<View>(R.id.npv_year) as NumberPickerView
        monthPicker = findViewById<View>(R.id.npv_month) as NumberPickerView
        dayPicker = findViewById<View>(R.id.npv_day) as NumberPickerView
        tvDonotAnswer = findViewById(R.id.do_not_answer_tv)
        ivDonotAnswer = findViewById(R.id.do_not_answer_iv)
        llDonotAnswer = findViewById(R.id.do_not_answer_ll)
        updateProgressBar(21, 21)
        ivDonotAnswer.isSelected = isDonotAnswer
        setupPickers()
        // Tapping an already selected option only unselects it. Selecting it uses the shared
        // clicking guard so repeated taps cannot trigger onNext twice, and it advances
        // immediately.
        llDonotAnswer.setOnClickListener {
            if (ivDonotAnswer.isSelected) {
                isDonotAnswer = false
                ivDonotAnswer.isSelected = false
            } else {
                if (clicking) {
                    return@setOnClickListener
                }
                clicking = true
                isDonotAnswer = true
                ivDonotAnswer.isSelected = true
                onNext()
            }
        }
    }

    /**
     * Each empty range returns early and leaves the remaining wheels and listeners unset. Months
     * depend on selectedYear and days on both, so the wheels are filled in the order year, month,
     * day.
     */
    private fun setupPickers() {
        setTypeface(yearPicker)
        setTypeface(monthPicker)
        setTypeface(dayPicker)
        val years = yearPeriod
        if (years.isEmpty()) {
            return
        }
        yearPicker.setDisplayedValues(years)
        yearPicker.minValue = lastedYear
        // Wheel values are real years: the first display string maps to lastedYear, so value minus
        // minValue indexes the array.
        yearPicker.maxValue = lastedYear + years.size - 1
        yearPicker.value = selectedYear
        val months = monthPeriod
        if (months.isEmpty()) {
            return
        }
        monthPicker.setDisplayedValues(months)
        monthPicker.minValue = minMonth
        // For example, with a reference month of 9, four names are shown, and values run from 9 to
        // 9 + 4 - 1 = 12.
        monthPicker.maxValue = minMonth + months.size - 1
        monthPicker.value = selectedMonth
        val days = dayPeriod
        if (days.isEmpty()) {
            return
        }
        dayPicker.setDisplayedValues(days)
        dayPicker.minValue = minDay
        dayPicker.maxValue = minDay + days.size - 1
        dayPicker.value = lastDay
        // A year change may invalidate the month, and the month may then invalidate the day, so
        // the refreshes run in this order before the date is saved.
        yearPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            selectedYear = newVal
            refreshMonthPicker()
            refreshDayPicker()
            updateSelectedData()
        }
        // Stops the other wheels from scrolling so that only the touched one can still fire
        // changes; returning false lets the wheel handle the touch itself.
        yearPicker.setOnTouchListener { v, event ->
            monthPicker.stopScrolling()
            dayPicker.stopScrolling()
            false
        }
        monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            selectedMonth = newVal
            refreshDayPicker()
            updateSelectedData()
        }
        monthPicker.setOnTouchListener { v, event ->
            yearPicker.stopScrolling()
            dayPicker.stopScrolling()
            false
        }
        dayPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            selectedDay = newVal
            updateSelectedData()
        }
        dayPicker.setOnTouchListener { v, event ->
            yearPicker.stopScrolling()
            monthPicker.stopScrolling()
            false
        }
    }

    /**
     * Clamps selectedMonth into the new range before assigning the value, so the value never falls
     * below minValue.
     */
    private fun refreshMonthPicker() {
        val months = monthPeriod
        if (months.isEmpty()) {
            return
        }
        selectedMonth = getLastMonth()
        monthPicker.setDisplayedValues(months, false)
        monthPicker.minValue = minMonth
        monthPicker.maxValue = minMonth + months.size - 1
        monthPicker.value = selectedMonth
        monthPicker.refresh()
    }

    /**
     * Clamps selectedDay to the month's length and to minDay. For example, day 31 becomes 28 after
     * moving to a 28-day February.
     */
    private fun refreshDayPicker() {
        val days = dayPeriod
        if (days.isEmpty()) {
            return
        }
        selectedDay = lastDay
        dayPicker.setDisplayedValues(days, false)
        dayPicker.minValue = minDay
        dayPicker.maxValue = minDay + days.size - 1
        dayPicker.value = selectedDay
        dayPicker.refresh()
    }

    /**
     * Month choices before the reference month are hidden only in the reference year.
     */
    private val minMonth: Int
        get() = if (selectedYear == lastedYear) {
            lastedMonth
        } else 1

    private fun getLastMonth(): Int {
        return if (selectedMonth < minMonth) {
            minMonth
        } else selectedMonth
    }

    /**
     * Always 21 labels, from the reference year Y to Y + 20.
     */
    private val yearPeriod: Array<String>
        get() {
            val calendar = getCurrentCalendar()
            val currentYear = calendar[Calendar.YEAR]
            val years: MutableList<String> = ArrayList()
            for (i in 0..20) {
                years.add((currentYear + i).toString())
            }
            return years.toTypedArray<String>()
        }

    private val monthPeriod: Array<String>
        get() = if (selectedYear == lastedYear) {
            versatileMonthPeriod
        } else {
            fullMonthPeriod
        }
    /**
     * Starts at month 0 of selectedYear and steps one month at a time, giving 12 labels formatted
     * in the current locale.
     */
    private val fullMonthPeriod: Array<String>
        get() {
            val calendar = getCurrentCalendar()
            calendar[Calendar.YEAR] = selectedYear
            calendar[Calendar.MONTH] = 0
            val months: MutableList<String> = ArrayList()
            val sdf = SimpleDateFormat(StringDecoder.decode("", ""), LocaleHelper.instance.currentLocale())
            for (i in 1..12) {
                val text = sdf.format(calendar.time)
                months.add(text)
                calendar.add(Calendar.MONTH, 1)
            }
            return months.toTypedArray<String>()
        }
    /**
     * Formats from the reference month onward. The loop runs from lastedMonth - 1 to 11, so a
     * reference month of 9 yields 4 labels, for months 9 to 12.
     */
    private val versatileMonthPeriod: Array<String>
        get() {
            val calendar = getCurrentCalendar()
            val sdf = SimpleDateFormat(StringDecoder.decode("", ""), LocaleHelper.instance.currentLocale())
            val months: MutableList<String> = ArrayList()
            for (i in lastedMonth - 1..11) {
                val text = sdf.format(calendar.time)
                months.add(text)
                calendar.add(Calendar.MONTH, 1)
            }
            return months.toTypedArray<String>()
        }
    private val dayPeriod: Array<String>
        get() = if (selectedYear == lastedYear && selectedMonth == lastedMonth) {
            versatileDayPeriod
        } else {
            fullDayPeriod
        }
    /**
     * Plain day numbers, from 1 to the length of the selected month in the selected year; leap
     * years are handled by getActualMaximum.
     */
    private val fullDayPeriod: Array<String>
        get() {
            val calendar = getCurrentCalendar()
            calendar[Calendar.YEAR] = selectedYear
            calendar[Calendar.MONTH] = selectedMonth - 1
            val days = calendar.getActualMaximum(Calendar.DATE)
            val dayList: MutableList<String> = ArrayList()
            for (i in 1..days) {
                dayList.add(i.toString())
            }
            return dayList.toTypedArray<String>()
        }
    /**
     * Days from the reference day to the end of the reference month; for example, day 20 of a
     * 30-day month gives 11 entries.
     */
    private val versatileDayPeriod: Array<String>
        get() {
            val actualMaximum = getCurrentCalendar().getActualMaximum(Calendar.DATE)
            val dayList: MutableList<String> = ArrayList()
            for (i in lastedDay..actualMaximum) {
                dayList.add(i.toString())
            }
            return dayList.toTypedArray<String>()
        }
    private val minDay: Int
        get() = if (selectedYear == lastedYear && selectedMonth == lastedMonth) {
            lastedDay
        } else 1
    /**
     * First caps selectedDay at the month's length, then raises it to minDay if it is lower.
     */
    private val lastDay: Int
        get() {
            val min = minDay
            val currentCalendar = getCurrentCalendar()
            currentCalendar[Calendar.YEAR] = selectedYear
            currentCalendar[Calendar.MONTH] = selectedMonth - 1
            val max = currentCalendar.getActualMaximum(Calendar.DATE)
            if (selectedDay > max) {
                return max
            }
            return if (selectedDay < min) {
                min
            } else selectedDay
        }

    /**
     * Returns a fresh Calendar each time, so callers may set fields on it without changing the
     * reference date.
     */
    private fun getCurrentCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startTimestamp
        return calendar
    }

    override fun onDoubleOnclick(view: View) {}
    override fun onSkip() {
        super.onSkip()
        // Skipping stores dark mode as on and leaves the stored date unchanged, while onNext
        // stores it as off.
        OnboardingPrefs.setDarkMode(true)
        prepareNavigation()
        jumpToActivity(BGuidePlanGeneratingActivity::class.java, null)
    }

    override fun onNext() {
        super.onNext()
        OnboardingPrefs.setDarkMode(false)
        prepareNavigation()
        // Declining stores -1, the same marker written by onBackPrepare; otherwise the current
        // wheel selection is written once more before navigating.
        if (isDonotAnswer) UserPreferences.setTimestamp(this, -1) else updateSelectedData()
        jumpToActivity(BGuidePlanGeneratingActivity::class.java, null)
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun getButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun saveState(outState: Bundle) {
    }

    /**
     * Saving startTimestamp keeps the wheel ranges identical after recreation, instead of shifting
     * them to a new current time.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(TIMESTAMP_KEY, startTimestamp)
        outState.putBoolean(DO_NOT_ANSWER_KEY, isDonotAnswer)
    }

    /**
     * Keeps the time of day of startTimestamp and replaces only the year, month and day. The month
     * is converted back to Calendar's 0-based form.
     */
    private fun updateSelectedData() {
        val currentCalendar = getCurrentCalendar()
        currentCalendar[Calendar.YEAR] = selectedYear
        currentCalendar[Calendar.MONTH] = selectedMonth - 1
        currentCalendar[Calendar.DATE] = selectedDay
        UserPreferences.setTimestamp(this, currentCalendar.timeInMillis)
    }

    private fun setTypeface(picker: NumberPickerView) {
        val typeface1 = ResourcesCompat.getFont(this, R.font.asap_bold)
        picker.setContentTextTypeface(typeface1)
        picker.postInvalidate()
        // The first scrolling callback does not vibrate
        var vibrate = false
        // Any scrolling of a wheel counts as answering, so an active do-not-answer choice is
        // cleared. The vibrate flag is captured separately for each wheel.
        picker.setOnValueChangeListenerInScrolling { numberPickerView: NumberPickerView, oldValue: Int, newValue: Int ->
            if (ivDonotAnswer.isSelected) {
                ivDonotAnswer.isSelected = false
                isDonotAnswer = false
            }
            if (newValue != oldValue && vibrate) {
                VibrateHelper.vibrate(this)
            }
            vibrate = true
        }
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }
}
