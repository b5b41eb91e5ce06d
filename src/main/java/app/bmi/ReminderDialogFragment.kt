/*
 * A bottom-sheet style fragment for editing one reminder: an hour and minute, an optional AM/PM
 * column, an enable switch and seven repeat-day toggles. It is added through show(), which puts it
 * on the back stack. onViewCreated then restores the reminder, binds and configures the views, and
 * slides the panel up from below the screen. Toggles and the switch change the shared reminder
 * field directly, while the time is copied from the pickers only in readPickers, before saving or
 * saving state. Every close path slides the panel out and then pops the back stack and reports
 * onDismiss to the callback.
 */
package app.bmi

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.common.StringDecoder
import app.reminder.ReminderUtils
import app.settings.AppPrefs
import app.settings.FontManager
import app.settings.UiResources
import app.ui.helpers.LayoutDirectionUtils
import listener.ClickListener
import locale.LocaleHelper
import org.json.JSONObject
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.getScreenHeight
import yoga.beginners.workout.dailyyoga.weightloss.utils.TimeFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.ReminderItem
import yoga.beginners.workout.dailyyoga.weightloss.views.NumberPickerView
import java.util.Locale

/**
 * Acts as the switch's checked-change listener, so onCheckedChanged runs whenever the switch flips
 * while attached, including when readPickers unchecks it.
 */
class ReminderDialogFragment : Fragment(), CompoundButton.OnCheckedChangeListener {
    private var iv_close: ImageView? = null
    private var button_ok: TextView? = null
    private var view_mask: View? = null
    private var cl_remind_view: View? = null
    private var rl_week_day_1: View? = null
    private var rl_week_day_2: View? = null
    private var rl_week_day_3: View? = null
    private var rl_week_day_4: View? = null
    private var rl_week_day_5: View? = null
    private var rl_week_day_6: View? = null
    private var rl_week_day_7: View? = null
    private var text_week_date_1: TextView? = null
    private var text_week_date_2: TextView? = null
    private var text_week_date_3: TextView? = null
    private var text_week_date_4: TextView? = null
    private var text_week_date_5: TextView? = null
    private var text_week_date_6: TextView? = null
    private var text_week_date_7: TextView? = null
    private var image_week_day_1: ImageView? = null
    private var image_week_day_2: ImageView? = null
    private var image_week_day_3: ImageView? = null
    private var image_week_day_4: ImageView? = null
    private var image_week_day_5: ImageView? = null
    private var image_week_day_6: ImageView? = null
    private var image_week_day_7: ImageView? = null
    private var hourPicker: NumberPickerView? = null
    private var minutePicker: NumberPickerView? = null
    private var pmAmPicker: NumberPickerView? = null
    private var switch_enable: SwitchCompat? = null
    private var callback: ReminderCallback? = null
    /**
     * The reminder being edited; repeat holds one flag per weekday, indexed 0 to 6 in the same
     * order as the views suffixed 1 to 7.
     */
    private var reminder: ReminderItem = ReminderItem()
    private var isAnimating = false
    private var showing = false
    /**
     * Decides how readPickers reads the hour column; it stays true until setupPickers reads the
     * system setting.
     */
    private var is24Hour = true
    private var host: ReminderHost? = null
    /**
     * Index handed back through onSaveReminder; stays -1 unless show() or a restored bundle sets
     * it.
     */
    private var position = -1
    /**
     * Bundle keys under which onSaveInstanceState stores the reminder JSON and the position, read
     * back by restoreState.
     */
    private val reminderKey = StringDecoder.decode("", "")
    private val indexKey = StringDecoder.decode("", "")

    private fun slideIn() {
        if (this.isAdded && this.cl_remind_view != null && this.activity != null) {
            // The panel is first placed one screen height down, fully below view, and then
            // translationY is animated to 0, which returns it to its laid-out position within 300
            // ms.
            val screenHeight = requireActivity().getScreenHeight().toFloat()
            if (this.cl_remind_view != null) {
                this.cl_remind_view!!.setY(screenHeight)
            }
            cl_remind_view?.visibility = View.VISIBLE
            val view = this.cl_remind_view
            if (view != null) {
                view.animate().translationY(0f)
                    .setDuration(300)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            try {
                                if (cl_remind_view != null) {
                                    // A ViewPropertyAnimator keeps its listener for later
                                    // animations, so it is cleared here so that slideOut's
                                    // animation does not reuse this one.
                                    cl_remind_view!!.animate().setListener(null)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    })
                    .start()
            }
        }
    }
    private fun slideOut() {
        if (this.isAdded) {
            try {
                if (this.cl_remind_view != null) {
                    this.isAnimating = true
                    // Slides the panel down by one screen height; only when that animation ends
                    // does dismissDialog pop the fragment, so the callback's onDismiss arrives
                    // after the panel is hidden.
                    this.cl_remind_view!!.animate()
                        .translationY(requireActivity().getScreenHeight().toFloat())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                try {
                                    isAnimating = false
                                    if (cl_remind_view != null) {
                                        // Clears the listener before dismissDialog for the same
                                        // reason as in slideIn.
                                        cl_remind_view!!.animate().setListener(null)
                                    }
                                    dismissDialog()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })
                        .setDuration(300)
                        .start()
                }
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }

    /**
     * Builds one listener that dispatches on the clicked view's id. Each day row toggles its own
     * repeat index, and OK saves and closes only when ReminderUtils reports the reminder ready.
     * The close icon and the mask report onClose before closing. Clicks on the panel itself match
     * no branch and do nothing.
     */
    private fun createClickListener(): ClickListener {
        return object : ClickListener() {
            override fun onViewClick(v: View) {
                var isReady: Boolean
                val id = v.id
                if (id == R.id.rl_week_day_1) {
                    toggleDay(0, image_week_day_1, text_week_date_1)
                } else if (id == R.id.rl_week_day_2) {
                    toggleDay(1, image_week_day_2, text_week_date_2)
                } else if (id == R.id.rl_week_day_3) {
                    toggleDay(2, image_week_day_3, text_week_date_3)
                } else if (id == R.id.rl_week_day_4) {
                    toggleDay(3, image_week_day_4, text_week_date_4)
                } else if (id == R.id.rl_week_day_5) {
                    toggleDay(4, image_week_day_5, text_week_date_5)
                } else if (id == R.id.rl_week_day_6) {
                    toggleDay(5, image_week_day_6, text_week_date_6)
                } else if (id == R.id.rl_week_day_7) {
                    toggleDay(6, image_week_day_7, text_week_date_7)
                } else if (id == R.id.button_ok) {
                    val activity = getActivity()
                    if (activity != null) {
                        // With no activity the readiness check is skipped and the reminder is
                        // treated as ready.
                        isReady = ReminderUtils.isReminderReady(activity)
                    } else {
                        isReady = true
                    }
                    if (isReady) {
                        saveReminder()
                        closeDialog()
                        return
                    }
                    // When not ready, nothing is saved and the dialog stays open while
                    // ReminderUtils is asked to ensure the reminder permissions; the user has to
                    // press OK again.
                    val act2 = getActivity()
                    if (act2 != null) {
                        ReminderUtils.ensureReminderPermissions(act2)
                    }
                } else if (id == R.id.iv_close) {
                    if (callback != null) {
                        callback!!.onClose()
                    }
                    closeDialog()
                } else if (id == R.id.view_mask) {
                    if (callback != null) {
                        callback!!.onClose()
                    }
                    closeDialog()
                }
            }
        }
    }

    /**
     * Each view gets its own listener instance, but all of them dispatch the same way. The panel
     * gets one too, so its clicks are handled there rather than reaching the mask behind it.
     */
    private fun registerListeners() {
        iv_close?.setOnClickListener(createClickListener())
        button_ok?.setOnClickListener(createClickListener())
        view_mask?.setOnClickListener(createClickListener())
        cl_remind_view?.setOnClickListener(createClickListener())
        rl_week_day_1?.setOnClickListener(createClickListener())
        rl_week_day_2?.setOnClickListener(createClickListener())
        rl_week_day_3?.setOnClickListener(createClickListener())
        rl_week_day_4?.setOnClickListener(createClickListener())
        rl_week_day_5?.setOnClickListener(createClickListener())
        rl_week_day_6?.setOnClickListener(createClickListener())
        rl_week_day_7?.setOnClickListener(createClickListener())
    }

    /**
     * A day is drawn highlighted only when the switch exists, is on and the day's repeat flag is
     * set; in every other case it is drawn with the gray circle and black text.
     */
    private fun setRepeatDayUI(day: Int, iv: ImageView?, tv: TextView?) {
        if (iv != null && tv != null) {
            if (switch_enable == null || !switch_enable!!.isChecked || !reminder.repeat[day]) {
                iv.setImageResource(R.drawable.bg_gray_circle)
                tv.setTextColor(resources.getColor(R.color.color_000000))
                return
            }
            iv.setImageResource(UiResources.INSTANCE.roundButtonBackground)
            tv.setTextColor(resources.getColor(R.color.white))
        }
    }

    /**
     * Day toggles are ignored while the switch is off. Switching a day on or off updates both the
     * flag and its look at once.
     */
    private fun toggleDay(day: Int, iv: ImageView?, tv: TextView?) {
        if (switch_enable != null && switch_enable!!.isChecked && iv != null && tv != null) {
            if (reminder.repeat[day]) {
                iv.setImageResource(R.drawable.bg_gray_circle)
                reminder.repeat[day] = false
                tv.setTextColor(resources.getColor(R.color.color_000000))
                // Unchecking the last selected day turns the switch off. The listener is detached
                // around that change, so onCheckedChanged does not run and the other days keep
                // their current drawing.
                if (!reminder.hasRepeat()) {
                    switch_enable!!.setOnCheckedChangeListener(null)
                    switch_enable!!.isChecked = false
                    if (switch_enable != null) {
                        switch_enable!!.setOnCheckedChangeListener(this@ReminderDialogFragment)
                        return
                    }
                    return
                }
                return
            }
            iv.setImageResource(UiResources.INSTANCE.roundButtonBackground)
            reminder.repeat[day] = true
            tv.setTextColor(resources.getColor(R.color.white))
        }
    }

    /**
     * The stored flag gates a one-time cancelAndClear of existing reminders: it runs on the first
     * save and then sets the flag, so later saves skip it. The picker values are copied into the
     * reminder only afterwards, then handed to the callback with the position.
     */
    private fun saveReminder() {
        val reminderCreated = AppPrefs.getBoolean(
            context,
            StringDecoder.decode("", ""),
            false
        )
        if (!reminderCreated) {
            ReminderUtils.getInstance().cancelAndClear(context)
            AppPrefs.setBoolean(context, StringDecoder.decode("", ""), true)
        }

        readPickers()
        callback?.onSaveReminder(reminder, position)
    }

    /**
     * Needs reminder to be restored first, which onViewCreated ensures. In 24-hour mode the hour
     * column runs 0 to 23 and is clamped. In 12-hour mode it runs 1 to 12 with a two-entry AM/PM
     * column labelled through TimeFormatter.
     */
    private fun setupPickers() {
        val pmAmNumber = 2

        hourPicker?.setContentTextTypeface(FontManager.getInstance().getTypeface())
        minutePicker?.setContentTextTypeface(FontManager.getInstance().getTypeface())
        pmAmPicker?.setContentTextTypeface(FontManager.getInstance().getTypeface())

        is24Hour = DateFormat.is24HourFormat(context)

        if (is24Hour) {
            pmAmPicker?.visibility = View.GONE
            setPickerRange(hourPicker, 0, 23)
            setPickerValue(hourPicker, reminder.hour)
        } else {
            val locale = currentLocale
            pmAmPicker?.visibility = View.VISIBLE

            val am = TimeFormatter.formatHourLabel(locale, false)
            val pm = TimeFormatter.formatHourLabel(locale, true)

            pmAmPicker?.displayedValues = arrayOf(am, pm)
            setPickerRange(hourPicker, 1, 12)

            pmAmPicker?.minValue = 0
            pmAmPicker?.maxValue = pmAmNumber - 1

            // Converts the stored 0 to 23 hour for 12-hour display. For example, 0 becomes 12 AM,
            // 12 becomes 12 PM, 17 becomes 5 PM and 9 becomes 9 AM.
            when (reminder.hour) {
                0 -> {
                    pmAmPicker?.value = 0
                    hourPicker?.value = 12
                }

                12 -> {
                    pmAmPicker?.value = 1
                    hourPicker?.value = 12
                }

                else -> {
                    if (reminder.hour > 12) {
                        hourPicker?.value = reminder.hour - 12
                        pmAmPicker?.value = 1
                    } else {
                        hourPicker?.value = reminder.hour
                        pmAmPicker?.value = 0
                    }
                }
            }

            hourPicker?.setOnValueChangedListener { _, oldVal, newVal ->
                syncPmAm(oldVal, newVal)
            }
        }

        setPickerRange(minutePicker, 0, 59)
        setPickerValue(minutePicker, reminder.minute)

        // The switch is set before its listener is attached, so this initial state does not run
        // onCheckedChanged.
        switch_enable?.isChecked = reminder.isSelected

        updateDayStates()

        switch_enable?.setOnCheckedChangeListener(this)
    }

    // Flips AM/PM when the hour picker wraps between 12 and 0
    private fun syncPmAm(oldVal: Int, newVal: Int) {
        if ((oldVal == 12 && newVal == 0) || (oldVal == 0 && newVal == 12)) {
            pmAmPicker?.let {
                it.value = if (it.value == 0) 1 else 0
            }
        }
    }

    /**
     * Redraws all seven days from the reminder and the switch; index 0 maps to the views suffixed
     * 1.
     */
    private fun updateDayStates() {
        setRepeatDayUI(0, image_week_day_1, text_week_date_1)
        setRepeatDayUI(1, image_week_day_2, text_week_date_2)
        setRepeatDayUI(2, image_week_day_3, text_week_date_3)
        setRepeatDayUI(3, image_week_day_4, text_week_date_4)
        setRepeatDayUI(4, image_week_day_5, text_week_date_5)
        setRepeatDayUI(5, image_week_day_6, text_week_date_6)
        setRepeatDayUI(6, image_week_day_7, text_week_date_7)
    }

    /**
     * Uses requireContext, so reading this while the fragment is detached throws.
     */
    private val currentLocale: Locale
        get() = LocaleHelper.get(requireContext()).getLocale()

    private fun closeDialog() {
        dismissWithAnimation()
    }

    /**
     * Posts the slide-out to the panel's message queue; if the panel was never bound, nothing is
     * posted and the fragment stays.
     */
    fun dismissWithAnimation() {
        cl_remind_view?.post { slideOut() }
    }

    /**
     * Builds one locale-formatted label per value from start to end inclusive. For example, 0 to
     * 59 yields 60 labels, and label index i shows start plus i.
     */
    private fun getPickerValues(
        startInclusive: Int,
        endInclusive: Int,
    ): Array<String> {
        val range = endInclusive - startInclusive + 1
        val reduceNumberValue = Array(range) { "" }

        val locale = this.currentLocale

        for (index in 0..<range) {
            reduceNumberValue[index] = String.format(
                locale,
                StringDecoder.decode("", ""),
                startInclusive + index
            )
        }

        return reduceNumberValue
    }

    /**
     * Pops the top back-stack entry, which is this fragment's when it was added by show(), then
     * reports onDismiss. Any exception is printed, and in that case showing may stay true.
     */
    fun dismissDialog() {
        try {
            val manager: FragmentManager? = fragmentManager
            if (manager != null) {
                manager.popBackStack()
            }
            if (callback != null) {
                callback!!.onDismiss()
            }
            this.showing = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The hosting activity must implement ReminderHost; otherwise this cast throws. The host
        // receives this fragment before any view exists.
        host = requireActivity() as ReminderHost
        host!!.attachFragment(this)

        val layoutResId = if (LayoutDirectionUtils.isRtl(context)) {
            R.layout.dialog_bottom_set_reminder_rtl
        } else {
            R.layout.dialog_bottom_set_reminder
        }

        return inflater.inflate(layoutResId, container, false)
    }

    fun isShowing(): Boolean {
        return showing
    }

    /**
     * Adds the fragment to the given container and records the transaction on the back stack under
     * the same tag, which is what dismissDialog later pops. showing becomes true only if commit
     * does not throw.
     */
    fun show(
        fragmentManager: FragmentManager,
        containerViewId: Int,
        tag: String,
        position: Int,
    ) {
        this.position = position
        try {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(containerViewId, this, tag)
                .addToBackStack(tag)
            transaction.commit()
            showing = true
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * The current picker and switch state is copied into the reminder first, so a recreated
     * fragment resumes with what the user had dialed in, not with the last saved value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        readPickers()
        outState.putString(reminderKey, reminder.toJson().toString())
        outState.putInt(indexKey, position)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The state must be restored before bindViews, because setupPickers and updateDayStates
        // read the reminder.
        context?.let { ctx ->
            restoreState(ctx, savedInstanceState)
        }

        bindViews()
        postSlideIn()
    }

    /**
     * Picks the reminder in priority order: saved instance state, then the callback's getReminder,
     * then a default of 20:00 on all seven days with the reminder enabled. The callback is
     * attached only when the context implements ReminderCallback.
     */
    private fun restoreState(context: Context, savedInstanceState: Bundle?) {
        if (context is ReminderCallback) {
            callback = context
        }

        when {
            savedInstanceState != null -> {
                // An empty or missing saved string leaves the default ReminderItem, but the
                // position is still read, with -1 as the fallback.
                if (!TextUtils.isEmpty(savedInstanceState.getString(reminderKey))) {
                    reminder = ReminderItem(JSONObject(savedInstanceState.getString(reminderKey)))
                }
                position = savedInstanceState.getInt(indexKey, -1)
            }

            context is ReminderCallback -> {
                reminder = callback!!.getReminder()
            }

            else -> {
                reminder.repeat.indices.forEach { i ->
                    reminder.repeat[i] = true
                }
                reminder.hour = 20
                reminder.minute = 0
                reminder.isSelected = true
            }
        }
    }

    private fun bindViews() {
        iv_close = view?.findViewById(R.id.iv_close)
        button_ok = view?.findViewById(R.id.button_ok)
        view_mask = view?.findViewById(R.id.view_mask)
        cl_remind_view = view?.findViewById(R.id.cl_remind_view)
        rl_week_day_1 = view?.findViewById(R.id.rl_week_day_1)
        rl_week_day_2 = view?.findViewById(R.id.rl_week_day_2)
        rl_week_day_3 = view?.findViewById(R.id.rl_week_day_3)
        rl_week_day_4 = view?.findViewById(R.id.rl_week_day_4)
        rl_week_day_5 = view?.findViewById(R.id.rl_week_day_5)
        rl_week_day_6 = view?.findViewById(R.id.rl_week_day_6)
        rl_week_day_7 = view?.findViewById(R.id.rl_week_day_7)
        text_week_date_1 = view?.findViewById(R.id.text_week_date_1)
        text_week_date_2 = view?.findViewById(R.id.text_week_date_2)
        text_week_date_3 = view?.findViewById(R.id.text_week_date_3)
        text_week_date_4 = view?.findViewById(R.id.text_week_date_4)
        text_week_date_5 = view?.findViewById(R.id.text_week_date_5)
        text_week_date_6 = view?.findViewById(R.id.text_week_date_6)
        text_week_date_7 = view?.findViewById(R.id.text_week_date_7)
        image_week_day_1 = view?.findViewById(R.id.image_week_day_1)
        image_week_day_2 = view?.findViewById(R.id.image_week_day_2)
        image_week_day_3 = view?.findViewById(R.id.image_week_day_3)
        image_week_day_4 = view?.findViewById(R.id.image_week_day_4)
        image_week_day_5 = view?.findViewById(R.id.image_week_day_5)
        image_week_day_6 = view?.findViewById(R.id.image_week_day_6)
        image_week_day_7 = view?.findViewById(R.id.image_week_day_7)
        hourPicker = view?.findViewById(R.id.hourPicker)
        minutePicker = view?.findViewById(R.id.minutePicker)
        pmAmPicker = view?.findViewById(R.id.pmamPicker)
        switch_enable = view?.findViewById(R.id.switch_enable)

        // Listeners come before setup so the days are clickable once drawn. Week labels precede
        // setupPickers, which ends by drawing the day states.
        registerListeners()
        setupWeekDays()
        setupPickers()
    }

    private fun postSlideIn() {
        cl_remind_view?.post { slideIn() }
    }
    /**
     * Converts the 12-hour picker back to a 0 to 23 hour. For example, 12 PM gives 12, 3 PM gives
     * 15, 12 AM gives 0 and 7 AM gives 7. Missing pickers read as 0.
     */
    private fun readPickers() {
        if (is24Hour) {
            reminder.hour = hourPicker?.value ?: 0
        } else {
            val pm = pmAmPicker?.value == 1
            val hour = hourPicker?.value ?: 0

            reminder.hour = when {
                pm && hour == 12 -> 12
                pm -> hour + 12
                hour == 12 -> 0
                else -> hour
            }
        }

        reminder.minute = minutePicker?.value ?: 0

        // A reminder with no repeat day is forced off. The switch listener is attached here, so
        // this also runs onCheckedChanged, which redraws the days gray.
        if (!reminder.hasRepeat()) {
            switch_enable?.isChecked = false // uncheck
        }

        reminder.isSelected = switch_enable?.isChecked == true
    }

    /**
     * Turning the switch on with no day selected selects all seven, so an enabled reminder always
     * repeats on at least one day. Turning it off keeps the flags but draws every day gray.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            val hasAnyDay = reminder.repeat.any { it }

            if (!hasAnyDay) {
                for (i in reminder.repeat.indices) {
                    reminder.repeat[i] = true
                }
            }
        }
        updateDayStates()
    }

    private fun setupWeekDays() {
        // The week_abbr array needs at least seven entries, in the same order as the repeat
        // indices.
        val weekNames = requireContext()
            .resources
            .getStringArray(R.array.week_abbr)

        text_week_date_1?.text = weekNames[0]
        text_week_date_2?.text = weekNames[1]
        text_week_date_3?.text = weekNames[2]
        text_week_date_4?.text = weekNames[3]
        text_week_date_5?.text = weekNames[4]
        text_week_date_6?.text = weekNames[5]
        text_week_date_7?.text = weekNames[6]
    }

    private fun setPickerRange(picker: NumberPickerView?, start: Int, end: Int) {
        if (picker == null) return

        val values = getPickerValues(start, end)

        // Collapse the range before swapping the displayed values
        picker.minValue = 0
        // Collapses the range first so that the new label array is never checked against the
        // previous, possibly larger, min to max span.
        picker.maxValue = 0
        picker.displayedValues = values
        picker.minValue = start
        picker.maxValue = end
    }

    /**
     * Clamps out-of-range values to the picker's bounds. For example, 75 on a 0 to 59 minute
     * picker shows 59, and -3 shows 0.
     */
    private fun setPickerValue(picker: NumberPickerView?, value: Int) {
        if (picker == null) return

        val min = picker.minValue
        val max = picker.maxValue

        when {
            value < min -> picker.value = min
            value > max -> picker.value = max
            else -> picker.value = value
        }
    }

    /**
     * Implemented by the fragment's context, if at all. Every method call in this class is guarded
     * by a null check, apart from getReminder, which runs only after the context was confirmed to
     * implement this interface.
     */
    interface ReminderCallback {
        fun onSaveReminder(reminder: ReminderItem?, index: Int)
        fun onDismiss()
        fun onClose()
        fun getReminder(): ReminderItem
    }

    /**
     * The hosting activity must implement this, because onCreateView casts to it unconditionally.
     */
    interface ReminderHost {
        fun attachFragment(fragment: Fragment?)
    }
}
