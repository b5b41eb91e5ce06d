/*
 * Checks that the units screen starts in pounds and inches, and that picking the second entry of
 * the weight dialog shows kilograms and centimetres on both rows.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The units setting: choosing kilograms saves it, and the height unit follows to centimetres. */
@RunWith(RobolectricTestRunner::class)
class UnitActivityTest {

    /**
     * Each setting row is a ViewGroup whose second child is the TextView showing the current unit,
     * so this breaks if the row's children are reordered.
     */
    private fun UnitActivity.unitShown(rowId: Int): String =
        (findViewById<ViewGroup>(rowId).getChildAt(1) as TextView).text.toString()

    @Test
    fun choosingKilogramsSwitchesBothUnits() {
        val activity = Robolectric.buildActivity(UnitActivity::class.java).setup().get()
        assertEquals("lbs", activity.unitShown(R.id.setting_weight_unit))
        assertEquals("in", activity.unitShown(R.id.setting_height_unit))

        activity.findViewById<ViewGroup>(R.id.setting_weight_unit).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Index 1 of the dialog's list is taken as kilograms. performItemClick runs the dialog's
        // item listener without a row view.
        dialog.listView.performItemClick(null, 1, 1L)

        assertEquals("kg", activity.unitShown(R.id.setting_weight_unit))
        assertEquals("cm", activity.unitShown(R.id.setting_height_unit))
    }
}
