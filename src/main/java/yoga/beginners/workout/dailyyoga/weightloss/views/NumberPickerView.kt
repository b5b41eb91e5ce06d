package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Typeface
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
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

    /**
     * Shows [values] in place of the numbers (the caller sets the matching range next); the range is
     * first cut to the new values so the wheel never reads past them. [needRefresh]: redraw at once.
     */
    fun setDisplayedValues(values: Array<String>, needRefresh: Boolean) {
        displayedValues = null
        minValue = 0
        maxValue = values.size - 1
        displayedValues = values
        if (needRefresh) refresh()
    }

    /** Redraws the wheel. */
    fun refresh() {
        invalidate()
    }

    /** Stops a flinging wheel (as a finger put on it would) and lets it settle on a value. */
    fun stopScrolling() {
        if (scrollState != OnScrollListener.SCROLL_STATE_FLING) return
        val now = SystemClock.uptimeMillis()
        val middle = height / 2f
        val down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 2f, middle, 0)
        onInterceptTouchEvent(down)
        down.recycle()
        val up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width / 2f, middle, 0)
        onTouchEvent(up)
        up.recycle()
    }

    /** Shows the values in [typeface]. */
    fun setContentTextTypeface(typeface: Typeface?) {
        for (i in 0 until childCount) (getChildAt(i) as? EditText)?.typeface = typeface
        invalidate()
    }
}
