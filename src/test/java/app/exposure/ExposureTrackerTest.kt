package app.exposure

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.views.MyNestedScrollView
import java.lang.ref.WeakReference
import app.explore3.ExposureTracker as LibraryExposureTracker

/**
 * The plan tab's and the library tab's exposure trackers, let go (destroy, pause) while their scroll view is on
 * screen, take the scroll listener they added off it, so the window no longer holds them.
 */
@RunWith(RobolectricTestRunner::class)
class ExposureTrackerTest {

    private val host: ActivityController<AppCompatActivity> = Robolectric.buildActivity(AppCompatActivity::class.java).setup()

    @After
    fun closeTheHost() {
        host.destroy()
    }

    @Test
    fun lettingGoTakesTheScrollListenerOff() {
        val activity = host.get()
        val planScroll = NestedScrollView(activity)
        val libraryScroll = MyNestedScrollView(activity, null)
        activity.setContentView(planScroll)
        activity.addContentView(libraryScroll, ViewGroup.LayoutParams(10, 10))

        val trackers = boundAndLetGo(activity, planScroll, libraryScroll)

        waitFor {
            System.gc()
            trackers.all { it.get() == null }
        }
    }

    /** Made here, so that no local of the test itself still holds them. */
    private fun boundAndLetGo(
        activity: AppCompatActivity,
        planScroll: NestedScrollView,
        libraryScroll: MyNestedScrollView
    ): List<WeakReference<Any>> {
        val plan = ExposureTracker(activity)
        plan.bind(planScroll, null, View(activity), null, null)
        plan.destroy()
        val library = LibraryExposureTracker(activity)
        library.bindFirstSet(libraryScroll, null, null, null, null, null, null, null, null, null, null, null)
        library.pause()
        return listOf(WeakReference(plan), WeakReference(library))
    }
}
