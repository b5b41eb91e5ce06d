package com.google.android.ui

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.DisSearchResultActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroActivity
import yoga.beginners.workout.dailyyoga.weightloss.adapter.DisSearchAdapter
import testing.layOut

/**
 * The older search screen with the plan tab's config adapter: the suggestion groups as chips, the search
 * box narrowing them to the names that hold the text, a chip opening the workout's preview, and a collection's
 * chip opening the page of its workouts, whose rows open a preview that lists the workout's exercises.
 */
@RunWith(RobolectricTestRunner::class)
class DisSearchActivityTest {

    @Test
    fun suggestionsAndSearchHitsOpenTheWorkout() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DisSearchActivity.start(host, "", false, HashMap(), HashMap(), DisSearchAdapter::class.java)
        val intent = shadowOf(host).nextStartedActivity
        val search = Robolectric.buildActivity(DisSearchActivity::class.java, intent).setup().get()

        val groups = search.findViewById<LinearLayout>(R.id.ll_search_groups)
        // all groups are added at once, when the catalogue is read
        waitFor { groups.childCount > 0 }
        // The first group: the six "hot" workouts of the catalogue
        assertEquals(search.getString(R.string.hot), (groups.getChildAt(0) as TextView).text.toString())
        assertEquals(6, (groups.getChildAt(1) as FlexboxLayout).childCount)

        search.findViewById<SearchView>(R.id.search_view_search).setQuery("core", false)
        val hits = groups.getChildAt(1) as FlexboxLayout
        assertEquals(1, hits.childCount)
        val chip = hits.getChildAt(0) as ViewGroup
        assertEquals("Core Strength Flow", (chip.getChildAt(0) as TextView).text.toString())

        chip.performClick()
        assertEquals(LWActionIntroActivity::class.java.name, shadowOf(search).nextStartedActivity.component?.className)

        // A collection of the body-focus grid, found by its name
        search.findViewById<SearchView>(R.id.search_view_search).setQuery("toned arms", false)
        ((groups.getChildAt(1) as FlexboxLayout).getChildAt(0)).performClick()
        val resultIntent = shadowOf(search).nextStartedActivity
        assertEquals(DisSearchResultActivity::class.java.name, resultIntent.component?.className)
        val result = Robolectric.buildActivity(DisSearchResultActivity::class.java, resultIntent).setup().get()
        val rows = result.findViewById<RecyclerView>(R.id.recyclerView)
        rows.layOut()
        assertEquals(1 + 6, rows.adapter!!.itemCount)
        assertEquals("Chair Yoga 6", rows.getChildAt(1).findViewById<TextView>(R.id.name_tv).text.toString())

        rows.getChildAt(1).performClick()
        val previewIntent = shadowOf(result).nextStartedActivity
        assertEquals(LWActionIntroActivity::class.java.name, previewIntent.component?.className)
        val preview = Robolectric.buildActivity(LWActionIntroActivity::class.java, previewIntent).setup().get()
        val exercises = preview.findViewById<RecyclerView>(R.id.ly_actionlist)
        exercises.layOut()
        assertEquals(1 + 8, exercises.adapter!!.itemCount)
    }

    @Test
    fun listGroupsOfferTheCataloguesListsOfTheirIds() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DisSearchActivity.start(host, "", false, HashMap(), HashMap(), DisSearchAdapter::class.java)
        val search = Robolectric.buildActivity(DisSearchActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        val groups = search.findViewById<LinearLayout>(R.id.ll_search_groups)
        waitFor { groups.childCount > 0 }
        // After the hot workouts: body focus, which names lists 380 to 384; the catalogue has 380 and 381
        assertEquals(search.getString(R.string.body_focus), (groups.getChildAt(2) as TextView).text.toString())
        val bodyFocus = groups.getChildAt(3) as FlexboxLayout
        assertEquals(
            listOf("Start Your Day", "Relax and Recover"),
            (0 until bodyFocus.childCount).map { ((bodyFocus.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.toString() }
        )
        // The last group, goal (392 to 396): the catalogue's list 392
        assertEquals(search.getString(R.string.goal), (groups.getChildAt(8) as TextView).text.toString())
        assertEquals(1, (groups.getChildAt(9) as FlexboxLayout).childCount)
    }
}
