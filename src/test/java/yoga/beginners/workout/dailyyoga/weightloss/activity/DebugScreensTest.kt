/*
 * Drives the debug screens as a user would, by clicking their rows, and checks what each click
 * leaves behind: a stored setting, history records, a choice dialog or a started activity. Lists
 * are given a size by hand before their rows are read, and work that has not finished when a click
 * returns is polled with waitFor. The exercise tester reads its workout from WorkoutCache, so that
 * is set before the screen is built.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.test.exercisestester.ExerciseDetailActivity
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingPriceHelper
import app.settings.AppPrefs
import app.state.TdWorkoutReporter
import explore.WorkoutDataStore
import cache.WorkoutCache
import locale.LocaleHelper
import com.google.android.ui.widget.setting.view.ContainerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.waitFor
import workout.WorkoutManager
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings

/** The debug-only screens: the debug menu, the ad/config lists and the exercise tester. */
@RunWith(RobolectricTestRunner::class)
class DebugScreensTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useEnglish() {
        LocaleHelper.setLanguage(context, 0)
    }

    /**
     * Runs all tasks queued on the main looper, which Robolectric holds until it is asked to run
     * them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Expects each debug row to be a ViewGroup whose second child is its switch; any other row
     * layout throws ClassCastException here.
     */
    private fun switchOf(row: View) = (row as ViewGroup).getChildAt(1) as SwitchCompat

    @Test
    fun theDebugMenuListsItsSwitchesAndTheyChangeTheirSettings() {
        val menu = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        val list = menu.findViewById<ContainerView>(R.id.debug_container)
        // This is a lower bound, not an exact count, so adding or removing a debug row does not
        // break it.
        assertTrue(list.childCount > 50)

        val debugMode = list.findViewById<View>(R.id.debug_mode)
        // Checked before the click so the later assertion shows the click itself turned debug mode
        // on; the switch is then checked to follow the stored value.
        assertFalse(AppPrefs.isDebugEnabled(context))
        debugMode.performClick()
        assertTrue(AppPrefs.isDebugEnabled(context))
        assertTrue(switchOf(debugMode).isChecked)

        // "Debug premium" is a test switch of its own: it does not make the user premium.
        val premium = list.findViewById<View>(R.id.debug_premium)
        premium.performClick()
        assertTrue(AppSettings.hasSeenIntro)
        assertTrue(switchOf(premium).isChecked)
        assertFalse(BillingPriceHelper.isPremiumUser(context))
    }

    @Test
    fun insertingAThousandWorkoutsFillsTheHistoryWithCatalogueWorkouts() {
        val menu = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.debug_insert_1000_workout).performClick()
        // The records are not all stored when the click returns, so waitFor polls until exactly
        // 1000 are there; then every record must name a workout the catalogue can load.
        waitFor { TdWorkoutReporter.getWorkouts(context, false).size == 1000 }
        assertTrue(TdWorkoutReporter.getWorkouts(context, false).all { WorkoutDataStore.getInstance().getWorkoutData(context, it.workoutId) != null })
    }

    @Test
    fun theAdConfigScreenListsItsSettingsAndOffersTheirChoices() {
        val screen = Robolectric.buildActivity(DebugAdActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.setting_list)
        assertEquals(4, list.adapter.count)

        // The ListView has no laid-out children here, so the adapter builds row 0's view for the
        // click; idle then runs any posted work before the dialog is looked up.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.listView.adapter.count > 0)
    }

    /*
     * A workout of the plans (653-655): the exercise rows ask for the video config of the workout's
     * download set, and the other set's config file has a hidden name (it opens the config folder).
     */
    @Test
    fun theExerciseTesterListsTheWorkoutsExercisesAndOpensOne() {
        val workout = WorkoutManager.getInstance().getWorkoutVo(context, 653L, 0)!!
        WorkoutCache.setCurrentWorkout(workout)
        val tester = Robolectric.buildActivity(TestActionListActivity::class.java).setup().get()
        val rows = tester.findViewById<RecyclerView>(R.id.ly_actionlist)
        // A RecyclerView binds rows only after layout; the large height gives room so position 0
        // has a view holder to click.
        rows.measure(0, 0)
        rows.layout(0, 0, 1080, 4000)
        assertEquals(workout.dataList.size, rows.adapter!!.itemCount)

        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(tester).nextStartedActivity
        assertEquals(ExerciseDetailActivity::class.java.name, opened.component?.className)
    }
}
