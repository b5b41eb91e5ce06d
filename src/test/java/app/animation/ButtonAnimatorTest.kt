/*
 * Checks that the tap-and-hide animation calls its callback exactly once when it ends on a live
 * activity, and never when the activity is already finishing.
 */
package app.animation

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ButtonAnimatorTest {

    /**
     * Starts the animation on a fresh view, advances the main looper by 500 ms so the animation
     * can run to its end, and returns how many times onFinished ran.
     */
    private fun tapAndHide(activity: Activity): Int {
        var calls = 0
        ButtonAnimator.playTapAndHide(View(activity), activity, object : ButtonAnimator.AnimationCallback {
            override fun onFinished() {
                calls++
            }
        })
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        return calls
    }

    @Test
    fun tapCallsBackOnceTheAnimationEnds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertEquals(1, tapAndHide(activity))
    }

    @Test
    fun tapOnAClosingScreenDoesNotCallBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // finish() marks the activity as finishing before the tap.
        activity.finish()

        assertEquals(0, tapAndHide(activity))
    }
}
