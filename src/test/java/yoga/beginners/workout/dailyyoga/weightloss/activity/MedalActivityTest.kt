/*
 * Opens the medal page through MedalActivity.start from a plain host, then builds the page from
 * the intent that call started, so the page gets its medal the way the app passes it. One test
 * gives a medal an unlock time and expects its description, its date and a share button. The other
 * uses a medal without one and expects its tips, no date, and an OK button that only closes the
 * page.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.calendar.Medal
import locale.LocaleHelper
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
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager

/** The medal page: an earned medal with its day and a way to share it; a locked one with how to earn it. */
@RunWith(RobolectricTestRunner::class)
class MedalActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useEnglish() {
        LocaleHelper.setLanguage(context, 0)
    }

    private fun open(medal: Medal): MedalActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MedalActivity.start(host, medal)
        val page = Robolectric.buildActivity(MedalActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Runs work the page posts while it sets up, before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    private fun text(page: Activity, id: Int) = page.findViewById<TextView>(id).text.toString()

    @Test
    fun anEarnedMedalShowsItsDayAndShareOpensTheShareCard() {
        val medal = MedalManager.getMedalsByType(context, 300)[1]
        // Giving the medal an unlock time makes the page show it as earned; the date is compared
        // with medal.date, so the test does not depend on the date's format.
        medal.unlockTime = 1_700_000_000_000L
        val page = open(medal)

        assertEquals(medal.description, text(page, R.id.medal_des_tv))
        assertEquals(medal.date, text(page, R.id.date_tv))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.date_tv).visibility)
        assertEquals("Share", text(page, R.id.medal_share_tv))

        page.findViewById<View>(R.id.medal_share_tv).performClick()

        val card = shadowOf(page).nextStartedActivity
        assertEquals(ShareMedalActivity::class.java.name, card.component?.className)
        // The share card gets the same medal as a parcelable extra, matched here by id.
        assertEquals(medal.id, card.getParcelableExtra<Medal>("")!!.id)
        assertFalse(page.isFinishing)
    }

    @Test
    fun aLockedMedalTellsHowToEarnItAndItsButtonJustCloses() {
        val medal = MedalManager.getMedalsByType(context, 100)[0]
        val page = open(medal)

        assertEquals(medal.tips, text(page, R.id.medal_des_tv))
        assertEquals(View.GONE, page.findViewById<View>(R.id.date_tv).visibility)
        assertEquals("OK", text(page, R.id.medal_share_tv))

        page.findViewById<View>(R.id.medal_share_tv).performClick()

        assertTrue(page.isFinishing)
        // nextStartedActivity is null because the click started nothing.
        assertEquals(null, shadowOf(page).nextStartedActivity)
    }
}
