/*
 * Checks that ConfigGroupLoader turns an adapter's config groups into explore sections and keeps
 * only the items whose workout or workout list is in the maps it is given. Suggestions supplies
 * one group, titled with a framework string, with three items. The loader hands back its sections
 * through a callback after background work, so the test runs the main looper until the callback
 * has come.
 */
package explore

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.gson.avo.module.DisSearchConfigAdapter
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import model.ConfigGroup
import model.ConfigItem
import model.ExploreSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ConfigGroupLoaderTest {

    /**
     * Only getConfigGroupList affects the result; the view and click overrides return plain values
     * so that the adapter can be built without real UI.
     */
    private class Suggestions(activity: Activity) : DisSearchConfigAdapter(activity) {
        override fun getConfigGroupList(context: Context): ArrayList<ConfigGroup> = arrayListOf(
            ConfigGroup(
                android.R.string.ok,
                arrayOf(ConfigItem.workoutItem(1L), ConfigItem.workoutItem(2L), ConfigItem.workoutListItem(3L))
            )
        )

        override fun addFlowItemView(context: Context, parent: ViewGroup, item: ConfigItem): View = View(context)
        override fun clickWorkout(context: Context, workoutData: WorkoutData) {}
        override fun clickWorkoutList(context: Context, workoutListData: WorkoutListData) {}
    }

    @Test
    fun suggestionsKeepOnlyTheWorkoutsAndListsThatWereFound() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val workout = WorkoutData().apply { id = 1L; name = "Morning flow" }
        val list = WorkoutListData().apply { id = 3L; name = "Hips" }
        var sections: List<ExploreSection>? = null

        // Workout 1 and list 3 are found, and workout 2 is in neither map, so the one section
        // should hold items 1 and 3 in the group's order.
        ConfigGroupLoader().loadConfigGroups(
            activity, Suggestions(activity), mapOf(1L to workout), mapOf(3L to list)
        ) { sections = it }
        waitFor { sections != null }

        assertNotNull(sections)
        val section = sections!!.single()
        // The group's title is a string resource id, and the section carries the resolved text.
        assertEquals(activity.getString(android.R.string.ok), section.title)
        assertEquals(listOf(1L, 3L), section.items.map { it.id })
        // assertSame checks that the section points at the found objects themselves, not at
        // copies.
        assertSame(workout, section.items[0].workout())
        assertTrue(section.items[1].isWorkoutList)
        assertSame(list, section.items[1].workoutList())
    }
}
