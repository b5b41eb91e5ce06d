package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.settings.IntPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication

/** The automatic rate prompt, as LWIndexActivity and ExerciseResultActivity ask for it. */
@RunWith(RobolectricTestRunner::class)
class WorkoutUtilsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun onTheFirstDayTheRatePromptShowsAndIsCounted() {
        PlanSettings.dayCount = 1

        assertTrue(WorkoutUtils.showNoticeDialog(activity, null))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(2, PlanSettings.dayCount)
        assertFalse(MainApplication.isAdsEnabled)
    }

    @Test
    fun afterTenPromptsItNeverShowsAgain() {
        PlanSettings.dayCount = 1
        IntPreference(activity).storedInt = 10

        assertFalse(WorkoutUtils.showNoticeDialog(activity, null))
        assertNull(ShadowDialog.getLatestDialog())
    }
}
