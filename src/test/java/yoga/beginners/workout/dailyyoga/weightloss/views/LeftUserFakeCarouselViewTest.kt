package yoga.beginners.workout.dailyyoga.weightloss.views

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.time.Duration

/** The user carousel of the onboarding's "users like you" page loops while shown and stops once it leaves the screen. */
@RunWith(RobolectricTestRunner::class)
class LeftUserFakeCarouselViewTest {

    @Test
    fun carouselLoopsWhileShownAndStopsWhenRemoved() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val carousel = LeftUserFakeCarouselView(host)
        host.setContentView(carousel)
        val looper = shadowOf(Looper.getMainLooper())

        carousel.setImages(
            listOf(R.drawable.ic_like_user1, R.drawable.ic_like_user2, R.drawable.ic_like_user3,
                R.drawable.ic_like_user4, R.drawable.ic_like_user5, R.drawable.ic_like_user6)
        )
        looper.idleFor(Duration.ofSeconds(20))
        assertNotEquals(Duration.ZERO, looper.nextScheduledTaskTime)

        (carousel.parent as ViewGroup).removeView(carousel)
        looper.idleFor(Duration.ofSeconds(20))
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }
}
