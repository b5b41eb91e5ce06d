/*
 * Runs the plan-switch dialog from a saved level, with the test itself registered on EventBus. It
 * presses the switch button and checks that exactly one PlanChangeEvent arrives and that the
 * listener is told of the switch. It also checks that the saved level moves by one in the asked
 * direction.
 */
package app.bmi

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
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
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The easier/harder plan suggestion: "Switch" moves the saved plan one level and tells the plan tab. */
@RunWith(RobolectricTestRunner::class)
class RecommendEasierPlanDialogTest {

    /**
     * Plan change events received while this instance is registered; each test has its own
     * instance, so the list starts empty.
     */
    private val changes = ArrayList<PlanChangeEvent>()

    @Subscribe
    fun onPlanChange(event: PlanChangeEvent) {
        changes.add(event)
    }

    /**
     * Unregisters after each test so the default bus holds no reference to a finished test
     * instance.
     */
    @After
    fun stopListening() {
        EventBus.getDefault().unregister(this)
    }

    private fun switchFrom(level: Int, easier: Boolean): Boolean {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The saved level the switch starts from: 2 with easier = false goes to 1, and 0 with
        // easier = true goes to 1.
        WorkoutProgressUtils.saveProgressCount(host, level)
        EventBus.getDefault().register(this)
        var switched = false
        val dialog = RecommendEasierPlanDialog.create(host, easier, object : RecommendEasierPlanDialog.Listener {
            override fun onPlanSwitched() {
                switched = true
            }

            override fun onDismiss() {}
        })
        dialog.show()
        // Idling the main looper lets work posted by show and by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        dialog.findViewById<View>(R.id.btn_switch_plan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one change event for each switch.
        assertEquals(1, changes.size)
        return switched
    }

    @Test
    fun tooHardSwitchesToTheEasierPlan() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertTrue(switchFrom(2, easier = false))
        // The level is read back through a new activity, so it comes from what was saved and not
        // from the dialog's host.
        assertEquals(1, WorkoutProgressUtils.getSavedProgressIndex(host))
    }

    @Test
    fun tooEasySwitchesToTheHarderPlan() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertTrue(switchFrom(0, easier = true))
        assertEquals(1, WorkoutProgressUtils.getSavedProgressIndex(host))
    }
}
