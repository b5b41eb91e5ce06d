package com.google.android.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A slider: the user drags its handle (its first child) to the right; past a third of its width
 * the listener's [OnSwipeListener.onSwiped] runs once. [reset] puts the handle back.
 */
class SwipeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /** Told when the handle has been swiped. */
    interface OnSwipeListener {
        fun onSwiped()
    }

    private var listener: OnSwipeListener? = null
    private var downX = 0f
    private var swiped = false

    fun setSwipeListener(listener: OnSwipeListener?) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                swiped = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = (event.x - downX).coerceAtLeast(0f)
                getChildAt(0)?.translationX = dx
                if (!swiped && dx > width / 3f) {
                    swiped = true
                    listener?.onSwiped()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (!swiped) reset()
        }
        return true
    }

    /** Puts the handle back at its start. */
    fun reset() {
        getChildAt(0)?.translationX = 0f
        swiped = false
    }
}
