package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.view.View
import android.widget.TextView
import attribution.FeatureFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The older onboarding: its welcome page starts the questions (the gender page comes next) and
 * clears the answers of an earlier run; where the skip switch is on, "skip" goes straight to the main
 * screen (not started here: its home fragment runs the licence check). The pages after the welcome can't
 * be shown here: their progress header and pickers read hidden colours ("" at run time).
 */
@RunWith(RobolectricTestRunner::class)
class WelcomeGuideActivityTest {

    @After
    fun switchOff() {
        FeatureFlags.skipGuideEnabled = false
    }

    @Test
    fun welcomeStartsTheQuestionsOrSkipsToTheMainScreen() {
        WelcomeGuideActivity.store.step = 2
        val welcome = Robolectric.buildActivity(WelcomeGuideActivity::class.java).setup().get()
        assertEquals(0, WelcomeGuideActivity.store.gender())
        assertEquals("Welcome to your yoga journey  ", welcome.findViewById<TextView>(R.id.welcome_title).text.toString())
        assertEquals(View.GONE, welcome.findViewById<View>(R.id.skip_guide).visibility)

        welcome.findViewById<View>(R.id.included).performClick()
        assertEquals(GenederSelectActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)

        FeatureFlags.skipGuideEnabled = true
        val skippable = Robolectric.buildActivity(WelcomeGuideActivity::class.java).setup().get()
        skippable.findViewById<View>(R.id.skip_guide).performClick()
        assertEquals(LWIndexActivity::class.java.name, shadowOf(skippable).nextStartedActivity.component?.className)
    }
}
