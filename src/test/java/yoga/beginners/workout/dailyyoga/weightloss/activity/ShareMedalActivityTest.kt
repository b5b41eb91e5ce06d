package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import locale.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager

/** The medal share card: the earned medal drawn on a card, saved to the gallery. */
@RunWith(RobolectricTestRunner::class)
class ShareMedalActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useEnglish() {
        LocaleHelper.setLanguage(context, 0)
    }

    @Test
    fun showsTheEarnedMedalAndSavesTheCardToTheGallery() {
        val medal = MedalManager.getMedalsByType(context, 200)[0]
        medal.unlockTime = 1_700_000_000_000L
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShareMedalActivity.launch(host, medal)
        val card = Robolectric.buildActivity(ShareMedalActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(medal.date, card.findViewById<TextView>(R.id.medal_date_tv).text.toString())
        assertEquals(medal.titleColor, card.findViewById<TextView>(R.id.medal_title_tv).currentTextColor)

        card.findViewById<View>(R.id.save_cl).performClick()

        assertEquals(context.getString(R.string.saved_to_gallery), ShadowToast.getTextOfLatestToast())
    }
}
