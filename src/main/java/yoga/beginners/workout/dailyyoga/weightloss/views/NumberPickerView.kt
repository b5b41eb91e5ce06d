package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.EditText
import android.widget.NumberPicker

/**
 * A wheel of values to pick from: the value listener hears the value the wheel settles on, the
 * in-scrolling listener every value the wheel passes.
 */
class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs) {

    /** Hears each value change while the wheel moves. */
    fun interface OnValueChangeListenerInScrolling {
        fun onValueChangeInScrolling(picker: NumberPickerView, oldVal: Int, newVal: Int)
    }

    private var settledListener: OnValueChangeListener? = null
    private var scrollingListener: OnValueChangeListenerInScrolling? = null
    private var scrollState = OnScrollListener.SCROLL_STATE_IDLE
    private var valueBeforeScroll = -1

    init {
        super.setOnValueChangedListener { _, oldVal, newVal ->
            scrollingListener?.onValueChangeInScrolling(this, oldVal, newVal)
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                settledListener?.onValueChange(this, oldVal, newVal)
            } else if (valueBeforeScroll < 0) {
                valueBeforeScroll = oldVal
            }
        }
        setOnScrollListener { _, state ->
            scrollState = state
            if (state == OnScrollListener.SCROLL_STATE_IDLE && valueBeforeScroll >= 0) {
                val old = valueBeforeScroll
                valueBeforeScroll = -1
                if (old != value) settledListener?.onValueChange(this, old, value)
            }
        }
    }

    override fun setOnValueChangedListener(listener: OnValueChangeListener?) {
        settledListener = listener
    }

    fun setOnValueChangeListenerInScrolling(listener: OnValueChangeListenerInScrolling?) {
        scrollingListener = listener
    }

    /** Shows the values in [typeface]. */
    fun setContentTextTypeface(typeface: Typeface?) {
        for (i in 0 until childCount) (getChildAt(i) as? EditText)?.typeface = typeface
        invalidate()
    }
}
