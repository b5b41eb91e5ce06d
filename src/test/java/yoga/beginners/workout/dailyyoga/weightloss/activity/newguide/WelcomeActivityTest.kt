package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Looper
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuideMainGoalActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuidePartActivity
import java.time.Duration

/**
 * The "newguide" onboarding: its welcome starts a new run of answers and, on "Get started", opens
 * the first part's title screen, which hands over to the main-goal question.
 * (Its own question pages beyond the welcome cannot open here: each reads a colour hidden behind the
 * decoder as it is created.)
 */
@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Test
    fun getStartedOpensTheFirstPartWhichLeadsToTheMainGoal() {
        WelcomeActivity.sharedInstance.selectedReasons.add("a previous run's answer")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertTrue(WelcomeActivity.sharedInstance.selectedReasons.isEmpty())

        welcome.findViewById<View>(R.id.welcome_bottom_bt).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val partIntent = shadowOf(welcome).nextStartedActivity
        assertEquals(GuidePartActivity::class.java.name, partIntent.component?.className)

        val part = Robolectric.buildActivity(GuidePartActivity::class.java, partIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(GuideMainGoalActivity::class.java.name, shadowOf(part).nextStartedActivity.component?.className)
    }

    /** The background is moved up and scaled to the width only where the screen is much shorter than the picture. */
    @Test
    @Config(qualifiers = "w360dp-h740dp-port")
    fun aPhoneTallerThanTheBackgroundKeepsItCentreCropped() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals(ImageView.ScaleType.CENTER_CROP, welcome.findViewById<ImageView>(R.id.image_splash_bg).scaleType)
    }
}
