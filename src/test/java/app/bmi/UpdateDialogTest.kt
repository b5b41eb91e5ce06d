/*
 * Shows the update dialog over an activity, finds the workouts-updated text among its views and
 * checks that it is on screen. It then presses Continue and checks that the callback gets
 * onContinue and then onDismiss, in that order, and that the dialog closes.
 */
package app.bmi

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {

    @Test
    fun tellsThatTheWorkoutsWereUpdatedAndContinueReportsAndCloses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val dialog = UpdateDialog.create(activity, object : UpdateDialog.DismissCallback {
            override fun onContinue() { calls += "continue" }
            override fun onDismiss() { calls += "dismiss" }
        })
        dialog.show()

        val notice = ArrayList<View>()
        // Searches the dialog window's view tree for views with that string; single() fails if
        // none or more than one match.
        dialog.window!!.decorView.findViewsWithText(notice, activity.getString(R.string.workouts_updated), View.FIND_VIEWS_WITH_TEXT)
        assertTrue(notice.single().isShown)

        dialog.findViewById<TextView>(R.id.continue_button).performClick()

        // The order matters: continue is reported before dismiss.
        assertEquals(listOf("continue", "dismiss"), calls)
        assertFalse(dialog.isShowing)
    }
}
