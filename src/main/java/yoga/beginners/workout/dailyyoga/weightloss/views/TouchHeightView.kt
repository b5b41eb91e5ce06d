/*
 * Turns vertical drags on a plain view into scroll deltas for a ScrollObserver, and keeps
 * reporting deltas from a fling after the finger lifts. lastTouchY holds the previous position,
 * and a null value means no gesture is in progress. Each move or fling frame reports the
 * difference from lastTouchY with the sign flipped.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.Scroller
import kotlin.math.abs

class TouchHeightView(context: Context, startAttributes: AttributeSet?) :
    View(context, startAttributes) {

    private var observer: ScrollObserver? = null
    private var lastTouchY: Float? = null
    private var velocityTracker = VelocityTracker.obtain()
    private var scroller = Scroller(context)
    private var minVelocity = 0

    init {
        init()
    }

    private fun init() {
    }

    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            if (scroller.currY == scroller.finalY) {
                lastTouchY = null
                observer?.onScrollFinished()
            } else {
                // On the first fling frame lastTouchY is null, so dispatchDelta returns at once
                // and this line only seeds the position. Later frames report the change in
                // scroller.currY, and postInvalidate asks for the next computeScroll.
                val delta = scroller.currY.toFloat()
                dispatchDelta(delta)
                lastTouchY = delta
                postInvalidate()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return true
        velocityTracker.addMovement(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y
                scroller.forceFinished(
                    true
                )
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                dispatchDelta(event.y)
                lastTouchY = event.y
                return true
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // The observer is told the scroll finished at release, and is told again when a
                // fling reaches its final position in computeScroll.
                startFling()
                observer?.onScrollFinished()
                lastTouchY = null
                return false
            }

            else -> return true
        }
    }

    private fun startFling() {
        // Velocity is measured in pixels per 500 ms. With minVelocity at 0, any non-zero speed
        // starts a fling, which begins at 0 and has no Y limits.
        val velocityUnit = 500
        velocityTracker.computeCurrentVelocity(velocityUnit)
        val velocity = velocityTracker.yVelocity
        if (abs(velocity) > minVelocity) {
            scroller.fling(0, 0, 0, velocity.toInt(), 0, 0, Int.MIN_VALUE, Int.MAX_VALUE)
            postInvalidate()
        }
    }

    private fun dispatchDelta(y: Float) {
        lastTouchY ?: return
        // For example, lastTouchY 100 and y 130 give 30, which is reported as -30, so dragging
        // down gives a negative delta. Moves under 0.5 px are dropped, and because the caller
        // still updates lastTouchY, they are not added to later moves.
        var delta = y - lastTouchY!!
        if (abs(delta) < 0.5f) {
            return
        }
        delta *= -1
        observer?.onScrollDelta(delta)
    }

    fun setObserver(observer: ScrollObserver?) {
        this.observer = observer
    }

    interface ScrollObserver {
        fun onScrollFinished()
        fun onScrollDelta(delta: Float)
    }
}
