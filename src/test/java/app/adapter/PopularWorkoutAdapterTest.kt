/*
 * Binds one view holder first to a workout without a thumbnail and then, reused, to a workout with
 * one, and checks that the cover image view is visible after the second bind. Hiding done during
 * the first bind must not carry over to the second.
 */
package app.adapter

import android.view.View
import android.widget.FrameLayout
import app.callback3.RecyclerItemListener
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.avo.module.WorkoutData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class PopularWorkoutAdapterTest {

    @Test
    fun aRowThatHadNoImageShowsTheCoverOfTheNextWorkout() {
        val adapter = MultiTypeAdapter()
        // The listener's callbacks do nothing, since only binding is under test.
        adapter.register(WorkoutData::class.java, PopularWorkoutAdapter(object : RecyclerItemListener<WorkoutData> {
            override fun onItemClick(item: WorkoutData, position: Int, view: View) {}
            override fun onItemLongClick(item: WorkoutData, position: Int) {}
        }))
        adapter.items = listOf(
            Gson().fromJson("""{"id":45,"name":"Plain"}""", WorkoutData::class.java),
            Gson().fromJson("""{"id":75,"name":"Pictured","thumbnail":"/covers/75.png"}""", WorkoutData::class.java)
        )
        // A single holder, built for the first item's view type, is reused for both items, the way
        // a RecyclerView recycles rows.
        val holder = adapter.createViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0))

        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)

        // Only the cover's visibility is checked, not which image it loads.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.iv_cover).visibility)
    }
}
