package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import java.time.Duration

/** Onboarding variant A: a part's title screen plays its entrance and hands over to the part's first question. */
@RunWith(RobolectricTestRunner::class)
class GuidePartActivityTest {

    private fun partScreen(step: Int): ActivityController<GuidePartActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        GuidePartActivity.start(host, "Part 4", "Fitness", step)
        val intent: Intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(GuidePartActivity::class.java, intent).setup()
    }

    private fun openPart(step: Int): GuidePartActivity = partScreen(step).get()

    @Test
    fun partScreenOpensItsFirstQuestionAndCloses() {
        val part = openPart(123)
        assertEquals(null, shadowOf(part).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val next = shadowOf(part).nextStartedActivity
        assertEquals(GuideFitnessLevelActivity::class.java.name, next.component?.className)
        assertTrue(part.isFinishing)
    }

    @Test
    fun leavingThePartScreenDuringItsEntranceOpensNoQuestion() {
        val screen = partScreen(123)
        @Suppress("DEPRECATION")
        screen.get().onBackPressed()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertEquals(null, shadowOf(screen.get()).nextStartedActivity)
    }

    @Test
    fun finishingTheOnboardingClosesEveryPageOnTheStack() {
        val first = openPart(101)
        val second = openPart(107)

        ActivityStack.getInstance().finishAll()

        assertTrue(first.isFinishing)
        assertTrue(second.isFinishing)
    }
}
