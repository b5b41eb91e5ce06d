package yoga.beginners.workout.dailyyoga.weightloss.views

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The three-point seek bar tells its animation listener when the thumb has reached a point: the daily
 * activity page hides the thumb while it moves it to the saved level and shows it again then.
 */
@RunWith(RobolectricTestRunner::class)
class GuideSeekBarThreePointTest {

    @Test
    fun listenerHearsWhenTheThumbArrives() {
        val seekBar = GuideSeekBarThreePoint(RuntimeEnvironment.getApplication(), null)
        var arrivals = 0
        seekBar.setAnimatorListener { arrivals++ }

        seekBar.selectCircle(GuideSeekBarThreePoint.centerState, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertEquals(1, arrivals)
        assertEquals(GuideSeekBarThreePoint.centerState, seekBar.currentSelectCircle)
    }
}
