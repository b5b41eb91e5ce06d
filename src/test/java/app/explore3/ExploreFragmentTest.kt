package app.explore3

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.DisSearchV2Activity
import yoga.beginners.workout.dailyyoga.weightloss.activity.ExploreMoreWorkoutsActivity

/**
 * The library tab (shown on its own, behind the licence check) for a male profile (the women's category row
 * needs a gender name that is a hidden string here): the men's content, each row listing the catalogue's
 * workouts it names, a row's "view all" opening its category page, the search box opening the search. (Its
 * tags vibrate through a system service whose name is a hidden string here, so they stop there; the category
 * page and the search read their extras under names that are hidden strings here, so they stop there too.)
 */
@RunWith(RobolectricTestRunner::class)
class ExploreFragmentTest {

    @Test
    fun showsTheLibraryAndItsTagsAndSearchOpenTheirPages() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppPrefs.setGender(host, 1)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ExploreFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.ll_male_root).visibility)
        assertEquals(View.GONE, host.findViewById<View>(R.id.ll_female_root).visibility)
        val rows = listOf(R.id.chair_yoga_male_root, R.id.pilate_male_root, R.id.getting_start_male_root,
            R.id.stress_relief_and_relax_male_root, R.id.fat_burning_male_root)
            .map { host.findViewById<View>(it).findViewById<RecyclerView>(R.id.rv_horizontal_item_list) }
        waitFor { rows.all { it.adapter!!.itemCount == 3 } }
        rows.forEach { assertEquals(3, it.adapter!!.itemCount) }

        host.findViewById<View>(R.id.getting_start_male_root).findViewById<View>(R.id.tv_horizontal_item_all).performClick()
        assertEquals(ExploreMoreWorkoutsActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        host.findViewById<View>(R.id.tv_search_male).performClick()
        assertEquals(DisSearchV2Activity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }
}
