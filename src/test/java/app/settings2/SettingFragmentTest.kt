/*
 * Hosts SettingFragment in a plain AppCompatActivity and checks its rows. Each row opens its
 * screen. Reset progress asks for confirmation, then zeroes the stored plan progress and posts one
 * LogoutEvent on the default EventBus. The profile row still works after the fragment's view is
 * torn down and rebuilt. Started activities are read from the activity's shadow, one per click.
 */
package app.settings2

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.alpha.activity.FeedbackActivity
import app.settings.AppPrefs
import app.settings.WorkoutProgressUtils
import events.LogoutEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LanguageSetActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.ProfileActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.ReminderSettingActivity

/** The Me tab, started as the main screen shows it behind the licence check: in a plain activity. */
@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {

    /**
     * Collects the LogoutEvents posted on the default bus while the subscriber is registered.
     */
    private val logouts = mutableListOf<LogoutEvent>()
    private val subscriber = object {
        @Subscribe
        fun onLogout(event: LogoutEvent) {
            logouts += event
        }
    }

    @After
    fun tearDown() {
        // The default EventBus lives for the whole process, so the subscriber is unregistered
        // after each test; the check covers tests that never registered it.
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
    }

    private fun showMeTab(): Pair<AppCompatActivity, View> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SettingFragment()
        // commitNow runs the transaction at once, so the view exists when requireView() is called
        // below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment.requireView()
    }

    @Test
    fun rowsOpenProfileRemindersAndLanguage() {
        val (activity, view) = showMeTab()
        val rows = mapOf(
            R.id.myprofile_rel to ProfileActivity::class.java,
            R.id.reminder_rel to ReminderSettingActivity::class.java,
            R.id.language_options_rel to LanguageSetActivity::class.java,
        )
        // Reading nextStartedActivity takes the entry off the queue, so each check sees only the
        // screen its own row started.
        for ((row, screen) in rows) {
            view.findViewById<View>(row).performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun resetProgressClearsThePlanProgressAndTellsTheScreens() {
        val (activity, view) = showMeTab()
        // Seeds 7 under the key buildKey(0, 1) so that a reset is visible; the later read with
        // default -1 shows the key was set to 0, not removed.
        val key = WorkoutProgressUtils.buildKey(0, 1)
        AppPrefs.setInt(activity, key, 7)
        // Registered only after the fragment is up, so the count covers events from the reset
        // alone.
        EventBus.getDefault().register(subscriber)

        view.findViewById<View>(R.id.restart_progress_rel).performClick()
        // The row opens an AlertDialog, and its positive button confirms the reset.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, AppPrefs.getInt4(activity, key, -1))
        assertEquals(1, logouts.size)
    }

    @Test
    fun aViewMadeAgainStillOpensTheProfile() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SettingFragment()
        val fragments = activity.supportFragmentManager
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Detach and attach destroy and rebuild the fragment's view while keeping the same
        // fragment, so the row's click handling must be set up again on the new view.
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        fragment.requireView().findViewById<View>(R.id.myprofile_rel).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun feedbackRowOpensTheFeedbackForm() {
        val (activity, view) = showMeTab()
        view.findViewById<View>(R.id.feedback_rel).performClick()

        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
