package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A list row that a swipe to the left opens: its last child (the row's content) slides aside and shows
 * the child under it at the end (its menu, e.g. a delete button); a swipe to the right closes it.
 * The list hands the swipes over with an [OnSwipeItemTouchListener].
 */
class SwipeItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val content: View? get() = if (childCount > 1) getChildAt(childCount - 1) else null
    private val menuWidth: Int get() = if (childCount > 1) getChildAt(0).width else 0

    val isOpen: Boolean get() = (content?.translationX ?: 0f) < 0f

    /** Moves the content [dx] from where the swipe began ([start]), within the menu's width. */
    fun drag(start: Float, dx: Float) {
        content?.translationX = (start + dx).coerceIn(-menuWidth.toFloat(), 0f)
    }

    /** Opens the row when it was swiped past half of its menu, else closes it. */
    fun settle() = if (-(content?.translationX ?: 0f) > menuWidth / 2f) open() else close()

    fun open() {
        content?.animate()?.translationX(-menuWidth.toFloat())?.setDuration(150)?.start()
    }

    fun close() {
        content?.animate()?.translationX(0f)?.setDuration(150)?.start()
    }

    /** Passes a list's horizontal swipes to the [SwipeItemLayout] row under them; one row is open at a time. */
    class OnSwipeItemTouchListener(context: Context) : RecyclerView.OnItemTouchListener {
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startOffset = 0f
        private var touched: SwipeItemLayout? = null
        private var opened: SwipeItemLayout? = null

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    touched = rv.findChildViewUnder(e.x, e.y) as? SwipeItemLayout
                    startOffset = touched?.content?.translationX ?: 0f
                    if (opened != null && opened != touched) {
                        opened?.close()
                        opened = null
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = e.x - downX
                    return touched != null && abs(dx) > touchSlop && abs(dx) > abs(e.y - downY)
                }
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            val item = touched ?: return
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> item.drag(startOffset, e.x - downX)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    item.settle()
                    opened = if (-(item.content?.translationX ?: 0f) > item.menuWidth / 2f) item else null
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
