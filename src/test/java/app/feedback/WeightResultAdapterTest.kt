/*
 * Binds one ExerciseRecord into WeightResultAdapter's weight row and taps its kg and lb switches,
 * checking the title text and the unit values passed to ValueListener.onValueChanged.
 */
package app.feedback

import android.app.Activity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class WeightResultAdapterTest {

    private val changes = mutableListOf<Int>()
    private val listener = object : ValueListener {
        override fun onValueChanged(value: Int) { changes += value }
        override fun onComplete() {}
    }

    /**
     * Each call builds its own activity and adapter and binds the given record.
     */
    private fun bind(record: ExerciseRecord): WeightResultAdapter.WeightViewHolder {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = WeightResultAdapter(listener)
        val holder = adapter.onCreateViewHolder(LayoutInflater.from(activity), FrameLayout(activity))
        adapter.onBindViewHolder(holder, record)
        return holder
    }

    @Test
    fun switchingTheUnitRewritesTheWeightOnceAndReportsIt() {
        val holder = bind(ExerciseRecord(150.0, 0))
        val title = holder.itemView.findViewById<TextView>(R.id.tv_weight_title)
        // Unit 0 shows the weight in pounds, with two spaces before the unit.
        assertEquals("150  lb", title.text.toString())

        holder.itemView.findViewById<TextView>(R.id.weight_unit_kg).performClick()
        // 150 lb is about 68.039 kg, shown with two decimals as 68.04.
        assertEquals("68.04  kg", title.text.toString())
        // Tapping the unit that is already chosen rewrites nothing and reports nothing.
        holder.itemView.findViewById<TextView>(R.id.weight_unit_kg).performClick()
        holder.itemView.findViewById<TextView>(R.id.weight_unit_lb).performClick()

        assertEquals("150  lb", title.text.toString())
        // Only the two real switches reach the listener, kg as 1 and then lb as 0, and switching
        // back gives exactly 150 lb again.
        assertEquals(listOf(1, 0), changes)
    }

    @Test
    fun noWeightYetAsksForOne() {
        // A weight of 0 counts as none given, so the title asks for a weight instead of showing a
        // number.
        val holder = bind(ExerciseRecord(0.0, 1))
        assertEquals("Weight", holder.itemView.findViewById<TextView>(R.id.tv_weight_title).text.toString())
    }
}
