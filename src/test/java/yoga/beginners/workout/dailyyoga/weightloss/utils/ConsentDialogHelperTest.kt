package yoga.beginners.workout.dailyyoga.weightloss.utils

import androidx.appcompat.app.AppCompatActivity
import app.settings.IntPreference
import listener.RateListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication

@RunWith(RobolectricTestRunner::class)
class ConsentDialogHelperTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private val listener = object : RateListener {
        override fun onShown() { events += "shown" }
        override fun onDismissed() {}
        override fun onRatingSelected(rating: Int) {}
        override fun onFeedbackRequested(rating: Int) {}
    }

    @Test
    fun theRatePromptShowsAtTheSecondCountAndTurnsAdsOff() {
        MainApplication.isAdsEnabled = true
        IntPreference(activity).setStoredInt(2)

        assertTrue(ConsentDialogHelper().showConsentDialog(activity, listener))

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("shown"), events)
        assertEquals(3, IntPreference(activity).getStoredInt())
        assertFalse(MainApplication.isAdsEnabled)
    }

    @Test
    fun afterTenPromptsItNeverShowsAgain() {
        MainApplication.isAdsEnabled = true
        IntPreference(activity).setStoredInt(10)

        assertFalse(ConsentDialogHelper().showConsentDialog(activity, listener))

        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(10, IntPreference(activity).getStoredInt())
        assertTrue(MainApplication.isAdsEnabled)
    }
}
