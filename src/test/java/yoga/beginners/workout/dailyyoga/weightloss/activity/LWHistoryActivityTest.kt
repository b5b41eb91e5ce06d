/*
 * Tests the delete path of the history screen. One stored record gives two rows, and together the
 * row's menu, the popup's delete and the confirm dialog remove the record from both the store and
 * the list. Each test begins with an empty store so the row counts hold.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.state.TdWorkoutReporter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout
import testing.layOut

@RunWith(RobolectricTestRunner::class)
class LWHistoryActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun noEarlierHistory() {
        // the history store outlives a test: leave out what earlier tests saved
        for (w in TdWorkoutReporter.getWorkouts(context, false)) TdWorkoutReporter.reportDelete(context, w.id)
    }

    @Test
    fun aWorkoutDeletedFromTheHistoryLeavesIt() {
        val now = System.currentTimeMillis()
        // One record stamped with the current time, so it falls under the current week's title.
        TdWorkoutReporter.insert(context, TdWorkout(now, now, 600_000, 0, 653L, 0, 1, 0, 0, 10, 10, 10, 40.0, 100.0))
        val activity = Robolectric.buildActivity(LWHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.history_list)
        // A tall layout, so that both rows get view holders.
        list.layOut(height = 1920)
        assertEquals(2, list.adapter!!.itemCount)

        // row 0 is the week's title, row 1 the workout
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.more_img).performClick()
        shadowOf(activity.application).latestPopupWindow!!.contentView.findViewById<View>(R.id.delete_tv).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, TdWorkoutReporter.getWorkouts(context, false).size)
        // The week's title goes as well once its only workout is gone.
        assertEquals(0, list.adapter!!.itemCount)
    }
}
