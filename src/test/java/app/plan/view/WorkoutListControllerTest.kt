package app.plan.view

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import explore.WorkoutDataStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.waitFor

/** The plan tab's recommended list (shown here on its own, the main screen runs the licence check). */
@RunWith(RobolectricTestRunner::class)
class WorkoutListControllerTest {

    /** The thread that loads the list, while it does. */
    private fun loader() = Thread.getAllStackTraces().entries
        .firstOrNull { (_, stack) -> stack.any { it.className == WorkoutListController::class.java.name } }?.key

    @Test
    fun aReloadKeepsTheShownListWholeUntilTheNewOneIsHandedOver() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = RecyclerView(host)
        val controller = WorkoutListController(list)
        controller.reload()
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        val shown = list.adapter!!.itemCount

        // The catalogue is held, so the reload stops while it reads it.
        synchronized(WorkoutDataStore) {
            controller.reload()
            waitFor { loader()?.run { state == Thread.State.BLOCKED && stackTrace.any { it.className == WorkoutDataStore::class.java.name } } == true }
            assertEquals(shown, list.adapter!!.itemCount)
        }
        waitFor { loader() == null }
        waitFor { list.adapter!!.itemCount == shown }
    }
}
