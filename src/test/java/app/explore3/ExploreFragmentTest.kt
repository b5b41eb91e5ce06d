package app.explore3

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.settings.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.DisSearchV2Activity
import yoga.beginners.workout.dailyyoga.weightloss.activity.ExploreMoreWorkoutsActivity

/**
 * The library tab (shown on its own, behind the licence check) for a male profile (the women's category row
 * needs a gender name that is a hidden string here): the men's content,
 * a row's "view all" opening its category page, the search box opening the search. (Its tags vibrate through
 * a system service whose name is a hidden string here, so they stop there.)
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

        host.findViewById<View>(R.id.getting_start_male_root).findViewById<View>(R.id.tv_horizontal_item_all).performClick()
        assertEquals(ExploreMoreWorkoutsActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        host.findViewById<View>(R.id.tv_search_male).performClick()
        assertEquals(DisSearchV2Activity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }
}
