package app.explore3

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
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
 * The library tab (shown on its own, behind the licence check): the content for the profile's gender,
 * a category tag opening its workout list, the search box opening the search.
 */
@RunWith(RobolectricTestRunner::class)
class ExploreFragmentTest {

    @Test
    fun showsTheLibraryAndItsTagsAndSearchOpenTheirPages() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ExploreFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.ll_female_root).visibility)
        assertEquals(View.GONE, host.findViewById<View>(R.id.ll_male_root).visibility)

        host.findViewById<View>(R.id.ll_female_root).findViewById<View>(R.id.tv_tags_chair).performClick()
        assertEquals(ExploreMoreWorkoutsActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        host.findViewById<View>(R.id.tv_search).performClick()
        assertEquals(DisSearchV2Activity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }
}
