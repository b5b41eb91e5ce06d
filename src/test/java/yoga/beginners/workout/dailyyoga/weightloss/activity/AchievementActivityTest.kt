/*
 * Checks the achievements screen. It is opened with the intent that AchievementActivity.start
 * builds, its four medal lists hold the expected number of medals, and tapping a medal starts
 * MedalActivity with that medal in the intent.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.Activity
import android.content.Intent
import app.calendar.Medal
import locale.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.MedalItemView
import yoga.beginners.workout.dailyyoga.weightloss.views.MedalListView

/** The achievements list: the medals by kind, and a medal opening its celebration page. */
@RunWith(RobolectricTestRunner::class)
class AchievementActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useEnglish() {
        LocaleHelper.setLanguage(context, 0)
    }

    /**
     * start builds the intent from a host activity, and the screen is then launched with that
     * intent, so any extras that start sets are present.
     */
    private fun open(): AchievementActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AchievementActivity.start(host)
        val intent: Intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(AchievementActivity::class.java, intent).setup().get()
    }

    /**
     * A medal view may be a direct child of the list or sit one level down in a row group. The
     * list is flattened by one level and only the MedalItemViews are kept.
     */
    private fun items(list: MedalListView): List<MedalItemView> =
        (0 until list.childCount).map { list.getChildAt(it) }
            .flatMap { if (it is android.view.ViewGroup) (0 until it.childCount).map(it::getChildAt) else listOf(it) }
            .filterIsInstance<MedalItemView>()

    @Test
    fun listsTheMedalsByKindAndATappedMedalOpensItsPage() {
        val screen = open()
        val counts = listOf(R.id.workouts_mlv, R.id.workout_day_mlv, R.id.calorie_mlv, R.id.login_mlv)
            .map { items(screen.findViewById(it)).size }
        // In order: workouts, workout days, calories and logins.
        assertEquals(listOf(3, 3, 3, 4), counts)

        // The last medal in the login list is the one the assertions below expect, with id 15.
        items(screen.findViewById(R.id.login_mlv)).last().performClick()

        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(MedalActivity::class.java.name, opened.component?.className)
        // The opened page receives the tapped medal as a one-item parcelable list.
        val medals = opened.getParcelableArrayListExtra<Medal>("")!!
        assertEquals(listOf(15), medals.map { it.id })
        assertEquals(400, medals[0].type)
    }
}
