/*
 * Tests that tapping the privacy row starts PolicyActivity. setup() brings the screen to the
 * resumed state first, and the started intent is read from the activity's shadow without the
 * policy screen actually opening.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.view.View
import app.ezhealth.common.core.activity.PolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {

    @Test
    fun privacyPolicyRowOpensThePolicy() {
        val activity = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.privacy_layout).performClick()

        assertEquals(PolicyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
