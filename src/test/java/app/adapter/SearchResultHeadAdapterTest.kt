/*
 * Checks the header row of a search result list. The binder, registered on a MultiTypeAdapter,
 * writes the list's name into the title and the number of its workouts into the subtitle. The
 * count uses the singular form for one workout and the plural form otherwise.
 */
package app.adapter

import android.widget.FrameLayout
import android.widget.TextView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class SearchResultHeadAdapterTest {

    /**
     * Registers the header binder, creates a holder for the single item under a bare FrameLayout
     * parent, binds it at position 0 and returns the bound item view for the assertions.
     */
    private fun bind(list: WorkoutListData): android.view.View {
        val adapter = MultiTypeAdapter()
        adapter.register(WorkoutListData::class.java, SearchResultHeadAdapter())
        adapter.items = listOf(list)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        return holder.itemView
    }

    @Test
    fun headShowsTheListNameAndHowManyWorkoutsItHolds() {
        val list = WorkoutListData().apply {
            name = "Morning flow"
            workoutDataList = mutableListOf(WorkoutData(), WorkoutData(), WorkoutData())
        }
        val view = bind(list)

        assertEquals("Morning flow", view.findViewById<TextView>(R.id.title_tv).text.toString())
        // Three entries give "3 workouts": the count is the size of workoutDataList, and its
        // entries are empty WorkoutData objects.
        assertEquals("3 workouts", view.findViewById<TextView>(R.id.subtitle_tv).text.toString())
    }

    @Test
    fun oneWorkoutIsCountedInTheSingular() {
        val list = WorkoutListData().apply { name = "Quick"; workoutDataList = mutableListOf(WorkoutData()) }

        // With one workout the noun is singular: "1 workout".
        assertEquals("1 workout", bind(list).findViewById<TextView>(R.id.subtitle_tv).text.toString())
    }
}
