package yoga.beginners.workout.dailyyoga.weightloss.views

import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GuideSeekBarThreePointTest {

    private fun tap(view: GuideSeekBarThreePoint, x: Float) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun tappingAPointSelectsItAndTellsTheListenerOnce() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val seekBar = GuideSeekBarThreePoint(activity, null)
        activity.setContentView(seekBar, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        shadowOf(Looper.getMainLooper()).idle()
        val selected = mutableListOf<Int>()
        seekBar.setOnSelectedListener { selected += it }
        val width = seekBar.width.toFloat()

        tap(seekBar, width - 1)
        tap(seekBar, width - 2)
        tap(seekBar, width / 2)
        tap(seekBar, 1f)

        assertEquals(
            listOf(GuideSeekBarThreePoint.rightState, GuideSeekBarThreePoint.centerState, GuideSeekBarThreePoint.leftState),
            selected
        )
        assertEquals(GuideSeekBarThreePoint.leftState, seekBar.currentSelectCircle)
    }

    @Test
    fun theAnimationListenerHearsWhenTheThumbArrives() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val seekBar = GuideSeekBarThreePoint(activity, null)
        var arrivals = 0
        seekBar.setAnimatorListener { arrivals++ }

        seekBar.selectCircle(GuideSeekBarThreePoint.centerState, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, arrivals)

        seekBar.setAnimatorListener(null)
        seekBar.selectCircle(GuideSeekBarThreePoint.rightState, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, arrivals)
    }
}
