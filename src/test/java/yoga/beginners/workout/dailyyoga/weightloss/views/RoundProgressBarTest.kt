/*
 * Both bars are built from the same attribute set, whose max of 50, text size of 20px and ring
 * width of 7px should be read back. Each bar should clamp a progress of 80 down to 50 and throw
 * IllegalArgumentException for -1. The second test sets max to 0, lays each bar out at 100 by 100
 * and draws it; it has no assertion and passes as long as draw returns without throwing.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.music.view.RoundProgressBar as MusicRoundProgressBar

/**
 * Both round progress bars read their attributes (views.RoundProgressBar by index), keep progress within max,
 * and draw an empty ring when max is 0.
 */
@RunWith(RobolectricTestRunner::class)
class RoundProgressBarTest {

    /**
     * JUnit makes a new test object for each test, so each test gets its own activity and
     * attribute set.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.max, "50")
        .addAttribute(R.attr.textSize, "20px")
        .addAttribute(R.attr.roundWidth, "7px")
        .build()

    @Test
    fun progressStaysWithinTheMaxFromTheLayout() {
        val bar = RoundProgressBar(activity, attrs)
        assertEquals(50, bar.max)
        assertEquals(20f, bar.textSize, 0f)
        assertEquals(7f, bar.roundWidth, 0f)
        // 80 exceeds the max of 50, so the bar stores 50.
        bar.progress = 80
        assertEquals(50, bar.progress)
        assertThrows(IllegalArgumentException::class.java) { bar.progress = -1 }

        val musicBar = MusicRoundProgressBar(activity, attrs)
        assertEquals(50, musicBar.max)
        assertEquals(20f, musicBar.textSize, 0f)
        musicBar.progress = 80
        assertEquals(50, musicBar.progress)
        assertThrows(IllegalArgumentException::class.java) { musicBar.progress = -1 }
    }

    @Test
    fun aZeroMaxDrawsAnEmptyRing() {
        val canvas = Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        val bar = RoundProgressBar(activity, attrs)
        // Max is set to 0 after construction, replacing the 50 read from the attributes.
        bar.max = 0
        // Layout gives the bar a 100 by 100 size so draw has real bounds.
        bar.layout(0, 0, 100, 100)
        bar.draw(canvas)

        val musicBar = MusicRoundProgressBar(activity, attrs)
        musicBar.max = 0
        musicBar.layout(0, 0, 100, 100)
        musicBar.draw(canvas)
    }
}
