package touch

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/**
 * Repeats a press while the view is held: [action] runs on the touch, again after [initialDelay]
 * ms and then every [interval] ms, until the finger lifts.
 */
class RepeatTouchListener(
    private val initialDelay: Long,
    private val interval: Long,
    private val action: (View) -> Unit,
) : View.OnTouchListener {

    private val handler = Handler(Looper.getMainLooper())
    private var heldView: View? = null

    private val repeat = object : Runnable {
        override fun run() {
            val view = heldView ?: return
            action(view)
            handler.postDelayed(this, interval)
        }
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacks(repeat)
                heldView = view
                view.isPressed = true
                action(view)
                handler.postDelayed(repeat, initialDelay)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handler.removeCallbacks(repeat)
                heldView = null
                view.isPressed = false
                return true
            }
        }
        return false
    }
}
