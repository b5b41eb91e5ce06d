package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.settings.WorkoutProgressUtils
import events.PlanChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yoga.beginners.workout.dailyyoga.weightloss.R

/** Changing the plan level: another plan, confirmed in the dialog, becomes the saved plan and the plan tab hears it. */
@RunWith(RobolectricTestRunner::class)
class PlanSelectActivityTest {

    private val changes = ArrayList<PlanChangeEvent>()

    @Subscribe
    fun onPlanChange(event: PlanChangeEvent) {
        changes.add(event)
    }

    @After
    fun stopListening() {
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun choosingAnotherPlanSavesItsLevelAndCloses() {
        val context = RuntimeEnvironment.getApplication()
        WorkoutProgressUtils.saveProgressCount(context, 0)
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(PlanSelectActivity::class.java).setup().get()

        // The other two plans load in the background
        val others = activity.findViewById<RecyclerView>(R.id.ry_other_plans)
        val deadline = System.currentTimeMillis() + 5000
        while ((others.adapter?.itemCount ?: 0) < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, others.adapter!!.itemCount)
        others.measure(0, 0)
        others.layout(0, 0, 1080, 4000)

        // The intermediate plan, then "yes" in the dialog
        others.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, WorkoutProgressUtils.getSavedProgressIndex(context))
        assertEquals(1, changes.size)
        assertTrue(activity.isFinishing)
    }
}
