/*
 * Picks German from the language list and confirms it. The test checks that the choice is stored
 * and that the app restarts from the splash screen in a cleared task.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import locale.LocaleHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.time.Duration
import java.util.Locale
import testing.layOut

@RunWith(RobolectricTestRunner::class)
class LanguageSetActivityTest {

    /**
     * Locale.setDefault is JVM-wide and outlives a test, so the default in place when the test
     * instance is built is put back after each test.
     */
    private val systemLocale = Locale.getDefault()

    @After
    fun restoreLocale() {
        Locale.setDefault(systemLocale)
    }

    @Test
    fun chosenLanguageIsAppliedAndTheAppStartsOver() {
        val activity = Robolectric.buildActivity(LanguageSetActivity::class.java).setup().get()
        // This index is used as the adapter position, so the list must show the languages in this
        // order with no rows ahead of them.
        val german = LocaleHelper.getSupportedLanguages().indexOfFirst { it.code == "de" }
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        list.layOut()

        list.findViewHolderForAdapterPosition(german)!!.itemView.performClick()
        activity.findViewById<View>(R.id.bt_ok).performClick()
        // Advances the main looper's clock by 200 ms, so any work the OK button posts with a delay
        // up to that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        assertEquals("de", LocaleHelper.getCurrentLanguage(activity).code)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component?.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
