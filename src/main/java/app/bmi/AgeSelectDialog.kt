/*
 * Bottom-sheet dialog for picking an age from 0 to 100 with a NumberPickerView. Each resetMask
 * call reloads the stored age from AgeHelper, sets up the picker and attaches its listeners. The
 * picker's committed value is copied into age, which getSecondaryIntent returns under KEY_AGE.
 */
package app.bmi

import android.content.Context
import android.content.Intent
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AgeHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.NumberPickerView

class AgeSelectDialog(context: Context) : BottomSheetDialog(context) {

    private lateinit var agePicker: NumberPickerView
    private var age = 0
    /**
     * Entry i is the text of i, so a picker index equals the age itself and no mapping is needed
     * between them.
     */
    private val ages = buildAgeValues()

    private fun buildAgeValues(): Array<String> {
        val list = mutableListOf<String>()

        for (age in 0..100) {
            list.add("$age")
        }

        return list.toTypedArray()
    }

    private fun loadAge() {
        age = AgeHelper.INSTANCE.age
    }

    override fun bindListeners() {
        super.bindListeners()
    }


    override fun resetMask() {
        super.resetMask()
        loadAge()

        agePicker.setContentTextTypeface(ResourcesCompat.getFont(context, R.font.asap_bold))
        agePicker.displayedValues = ages
        // With 101 entries, the index range is 0..100.
        agePicker.maxValue = ages.size - 1
        agePicker.minValue = 0
        agePicker.value = age

        // This flag is local to each resetMask call, so every reset starts with vibration
        // disarmed. The first in-scroll callback only arms it, and each later change of value
        // vibrates.
        var scrolled = false

        agePicker.setOnValueChangedListener { picker, oldVal, newVal ->
            age = newVal
        }

        agePicker.setOnValueChangeListenerInScrolling { picker, oldValue, newValue ->
            if (newValue != oldValue && scrolled) {
                VibrateHelper.vibrate(context)
            }
            scrolled = true
        }
    }

    override fun getPrimaryIntent(): Intent? {
        return null
    }

    override fun getSecondaryIntent(): Intent? {
        val intent = Intent()
        intent.putExtra(KEY_AGE, age)
        return intent
    }


    override fun bindViews() {
        super.bindViews()
        agePicker = findViewById(R.id.number_picker_view)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_bottom_age_select
    }

    companion object {
        @JvmField
        val KEY_AGE = StringDecoder.decode("","")
    }
}
