/*
 * Creates and binds the feeling row's view holder by hand, taps its views and checks two things:
 * the value the adapter writes back into the bound IntValueHolder, and the calls made on the
 * SelectionListener.
 */
package app.feedback

import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeelAdapterTest {

    private val context = RuntimeEnvironment.getApplication()
    private val submitted = mutableListOf<Int>()
    private var cancelled = 0
    /**
     * Logs each value passed to onSelected and counts onCancel calls, so both their order and
     * their number can be asserted.
     */
    private val adapter = FeelAdapter(object : SelectionListener {
        override fun onSelected(selectedValue: IntValueHolder) {
            submitted += selectedValue.value
        }

        override fun onCancel() {
            cancelled++
        }
    })

    @Test
    fun theChosenFeelingIsHandedOnAndASecondTapTakesItBack() {
        val holder = adapter.onCreateViewHolder(LayoutInflater.from(context), FrameLayout(context))
        // -1 stands for no feeling chosen.
        val item = IntValueHolder(-1)
        adapter.onBindViewHolder(holder, item)
        val view = holder.itemView

        view.findViewById<android.view.View>(R.id.iv_feel_easy).performClick()
        // Runs whatever the tap queued on the main looper within the next second, before submit is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.findViewById<android.view.View>(R.id.btn_feel_submit).performClick()
        // The choice is also written into the bound item: easy is stored as 2.
        assertEquals(2, item.value)

        // A second tap on the chosen feeling clears it, so this submit hands on -1.
        view.findViewById<android.view.View>(R.id.iv_feel_easy).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.findViewById<android.view.View>(R.id.btn_feel_submit).performClick()
        view.findViewById<android.view.View>(R.id.btn_feel_feedback).performClick()

        assertEquals(listOf(2, -1), submitted)
        assertEquals(1, cancelled)
    }

    @Test
    fun aChoiceStaysChosenWhenTheRowIsBoundAgain() {
        val holder = adapter.onCreateViewHolder(LayoutInflater.from(context), FrameLayout(context))
        val item = IntValueHolder(-1)
        adapter.onBindViewHolder(holder, item)
        val view = holder.itemView

        view.findViewById<android.view.View>(R.id.iv_feel_hard).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Rebinding the same item must keep the hard choice (0) instead of resetting it.
        adapter.onBindViewHolder(holder, item)
        view.findViewById<android.view.View>(R.id.btn_feel_submit).performClick()

        assertEquals(listOf(0), submitted)
        // After the rebind, the chosen label is drawn in black.
        assertEquals(context.getColor(R.color.black), view.findViewById<TextView>(R.id.tv_feel_hard).currentTextColor)
    }
}
