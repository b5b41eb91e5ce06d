/*
 * Full-screen overlay that slides a bottom panel holding a month calendar up and down. The
 * calendar fetches weight records for each displayed month from WeightRepository. Tapping a day
 * only updates pendingTime; Save copies it to selectedTime, notifies the listener and slides the
 * panel away, while Cancel or a tap outside the panel just slides it away. The animating flag
 * blocks show and the buttons during either 300 ms animation. After each exit, the calendar
 * returns to selectedTime's month and the view becomes transparent.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.calendar.CalendarDay
import display.ScreenUtils
import app.weight.WeightRepository
import app.reports.CalendarView
import yoga.beginners.workout.dailyyoga.weightloss.R

class DateSelectView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var calendarLayout: RelativeLayout
    private lateinit var containerLayout: ConstraintLayout
    private lateinit var cancelLayout: ConstraintLayout
    private lateinit var saveLayout: ConstraintLayout

    private lateinit var calendar: CalendarView

    /**
     * This flag is true from the start of animateIn or dismiss until that animation's
     * onAnimationEnd; show and the click handlers check it, but dismiss does not.
     */
    private var animating = false
    private var selectedTime: Long = System.currentTimeMillis()
    /**
     * Holds the day tapped in the calendar; only the Save button copies it into selectedTime.
     */
    private var pendingTime: Long = System.currentTimeMillis()
    /**
     * The screen height in pixels is a translation large enough to push the panel below the screen
     * whatever its own height.
     */
    private val hiddenOffsetY: Float

    private var listener: OnDateSelectListener? = null

    init {
        hiddenOffsetY = ScreenUtils.getScreenHeight(context).toFloat()
        inflate(context, R.layout.dialog_bottom_date_select, this)

        bindViews()
        initListeners()
        // The view starts transparent; animateIn makes it opaque, and dismiss sets it back to 0
        // when the exit animation ends.
        alpha = 0f
    }

    private fun bindViews() {
        rootLayout = findViewById(R.id.cl_root)

        calendarLayout = findViewById(R.id.rl_calendar)
        containerLayout = findViewById(R.id.cl_container)

        cancelLayout = findViewById(R.id.cl_cancel)
        saveLayout = findViewById(R.id.cl_save)
    }

    private fun initCalendar() {
        calendar = CalendarView(calendarLayout)
        calendar.setDataProvider(
            object : CalendarView.DataProvider {
                override fun fetchData(monthStart: Long, monthEnd: Long): HashMap<String, Any> {
                    return buildDataMap(monthStart, monthEnd)
                }

                override fun onDaySelected(day: CalendarDay?) {
                    // A null day leaves pendingTime at its previous value.
                    if (day == null) return
                    pendingTime = day.toMillis()
                }

                private fun buildDataMap(monthStart: Long, monthEnd: Long): HashMap<String, Any> {
                    // Each entry is copied into a new HashMap<String, Any> because that is the
                    // type fetchData must return.
                    val dataMap =
                        WeightRepository.getRecordsByDay(context, monthStart, monthEnd)

                    val result = HashMap<String, Any>()
                    for ((key, value) in dataMap) {
                        result[key] = value
                    }
                    return result
                }
            })
        calendar.setRestrictToPast(true)
    }

    private fun initListeners() {
        initCalendar()
        // This is posted so the panel's height has been measured; before layout the height is 0
        // and the panel would not start off-screen.
        rootLayout.post { rootLayout.translationY = rootLayout.height.toFloat() }

        rootLayout.setOnClickListener {
            if (animating) return@setOnClickListener
            dismiss()
        }

        // Consumes taps on the panel content so they do not reach rootLayout's dismiss handler.
        containerLayout.setOnClickListener { }

        saveLayout.setOnClickListener {
            if (animating) return@setOnClickListener
            selectedTime = pendingTime
            // The listener is called before the exit animation starts, with the newly saved
            // timestamp.
            listener?.onDateSelected(selectedTime)
            dismiss()
        }

        cancelLayout.setOnClickListener {
            if (animating) return@setOnClickListener
            dismiss()
        }
    }

    private fun animateIn() {
        animating = true
        rootLayout.post {
            this.alpha = 1f
            // Setting y (top plus translationY) to the panel's height places it below its resting
            // position, the starting point for sliding up to translationY 0.
            rootLayout.y = rootLayout.height.toFloat()
            rootLayout.animate()
                ?.translationY(0f)
                ?.setDuration(300)
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        try {
                            animating = false
                            // The listener is cleared because the view's animator is reused, and
                            // later animate() calls would otherwise fire this callback again.
                            rootLayout.animate()?.setListener(null)
                        } catch (ignored: Exception) {
                        }
                    }
                })?.start()
        }
    }

    fun dismiss() {
        animating = true
        rootLayout.post {
            rootLayout.animate()
                ?.translationY(hiddenOffsetY)
                ?.setDuration(300)
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        try {
                            animating = false
                            rootLayout.animate()?.setListener(null)
                            // Resets the calendar to selectedTime's month so the next show does
                            // not open on a month that was browsed and then cancelled.
                            showCalendar()
                            this@DateSelectView.alpha = 0f
                        } catch (ignored: Exception) {
                        }
                    }
                })?.start()
        }
    }

    private fun showCalendar() {
        calendar.showMonth(getContext(), selectedTime)
    }

    fun updateCalendar() {
        // Public counterpart to showCalendar that rebuilds the calendar around selectedTime rather
        // than only switching the month shown.
        calendar.setupWithDate(getContext(), selectedTime)
    }

    fun show() {
        // A call made during an animation is dropped rather than queued.
        if (animating) return
        animateIn()
    }

    fun setOnDateSelectListener(onDateSelectListener: OnDateSelectListener) {
        listener = onDateSelectListener
    }

    interface OnDateSelectListener {
        fun onDateSelected(timestamp: Long)
    }
}
