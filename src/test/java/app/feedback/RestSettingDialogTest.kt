/*
 * Shows RestSettingDialog on a real activity twice, first saving a custom rest and then the
 * default, and reads AppPrefs back after each save.
 */
package app.feedback

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.settings.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import yoga.beginners.workout.dailyyoga.weightloss.R

/** Setting the rest between exercises: the bottom sheet saves a custom time, or the default 30 s. */
@RunWith(RobolectricTestRunner::class)
class RestSettingDialogTest {

    private fun openSheet(host: AppCompatActivity): RestSettingDialog {
        val sheet = RestSettingDialog()
        sheet.show(host.supportFragmentManager, "rest")
        // show() only queues its fragment transaction, so the main looper is idled to attach the
        // sheet before requireView is called.
        ShadowLooper.idleMainLooper()
        return sheet
    }

    @Test
    fun aCustomTimeIsSavedAndTheDefaultBringsBackThirtySeconds() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Nothing is stored yet, so the rest time reads as the 30 s default.
        assertEquals(30, AppPrefs.getRestTime(host))

        var sheet = openSheet(host)
        sheet.requireView().findViewById<View>(R.id.cl_setting_rest_custom).performClick()
        ShadowLooper.idleMainLooper()
        // The custom picker starts from the current 30 s and each add is one second: 30 + 2 = 32.
        repeat(2) { sheet.requireView().findViewById<View>(R.id.btn_add).performClick() }
        sheet.requireView().findViewById<View>(R.id.btn_setting_rest_save).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(32, AppPrefs.getRestTime(host))
        // Saving also dismisses the sheet, so a fresh one is opened for the second round.
        assertFalse(sheet.isAdded)

        sheet = openSheet(host)
        sheet.requireView().findViewById<View>(R.id.cl_setting_rest_default).performClick()
        sheet.requireView().findViewById<View>(R.id.btn_setting_rest_save).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(30, AppPrefs.getRestTime(host))
    }
}
