/*
 * Drives the profile screen's age and gender editors and checks what they store, show and start.
 * The age is chosen by setting the picker's value as a finished scroll would, then saving. The
 * gender is chosen from a popup, after a gender is stored directly, so each test controls whether
 * the choice is a first pick or a change.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import app.settings.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import spacing.AgeGroup

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.NumberPickerView
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    /**
     * Runs what the clicks queued on the main looper before any dialog or stored value is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun chosenAgeIsSavedAsBirthYearWithItsAgeGroupAndShown() {
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.rl_guide_age).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // as a scroll of the picker ends: the framework sets the value and tells the listener
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }
            .invoke(dialog.findViewById<NumberPickerView>(R.id.number_picker_view), 20, true)
        dialog.findViewById<View>(R.id.cl_save).performClick()
        idle()

        // The age of 20 is stored as a birth year, this year minus 20, not as the age itself.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 20, AppPrefs.getAgeYear(activity))
        // the group of the new age (18-29), not of the age stored before
        assertEquals(AgeGroup.INSTANCE.young(), AppPrefs.getBirthdayYear(activity))
        // The screen shows the age back, not the stored year.
        assertEquals("20", activity.findViewById<TextView>(R.id.age_value_tv).text.toString())
    }

    @Test
    fun genderSetForTheFirstTimeToFemaleKeepsTheScreen() {
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Stored after setup and before the popup opens; with 0 stored, picking female stores 2
        // and starts nothing.
        AppPrefs.setGender(activity, 0)

        activity.findViewById<View>(R.id.rl_guide_gender).performClick()
        shadowOf(activity.application).latestPopupWindow!!.contentView.findViewById<View>(R.id.tv_gender_female).performClick()
        idle()

        assertEquals(2, AppPrefs.getGender(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun genderChangeRestartsTheAppFromTheSplashScreen() {
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Starting from 2, picking male stores 1; the screen treats this as a change and restarts
        // from SplashActivity, while still showing the new label.
        AppPrefs.setGender(activity, 2)

        activity.findViewById<View>(R.id.rl_guide_gender).performClick()
        shadowOf(activity.application).latestPopupWindow!!.contentView.findViewById<View>(R.id.tv_gender_male).performClick()
        idle()

        assertEquals(1, AppPrefs.getGender(activity))
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(activity.getString(R.string.rp_male), activity.findViewById<TextView>(R.id.gender_value_tv).text.toString())
    }
}
