/*
 * Opens the yes/no questions page, visible and laid out, and checks that yes and no show their
 * words, that the yes target matches no in size, and that a tap on yes starts the same page again.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

/** Onboarding variant A, the yes/no questions page. */
@RunWith(RobolectricTestRunner::class)
class GuideAnswerQuestionActivityTest {

    @Test
    fun yesAndNoShowTheirWordsAndYesTheSameSizeAsNoOpensTheNextQuestion() {
        // visible() attaches the window so that the views are measured; without it, heights stay
        // 0.
        val page = Robolectric.buildActivity(GuideAnswerQuestionActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val no = page.findViewById<TextView>(R.id.question_no)
        val yesTarget = page.findViewById<View>(R.id.question_yes_bg)

        assertEquals(page.getString(R.string.yes), page.findViewById<TextView>(R.id.question_yes).text.toString())
        assertEquals(page.getString(R.string.no), no.text.toString())
        // A positive height keeps the size checks from passing as 0 equals 0.
        assertTrue(no.height > 0)
        assertEquals(no.height, yesTarget.height)
        assertEquals(no.width, yesTarget.width)

        yesTarget.performClick()

        val next = shadowOf(page).nextStartedActivity
        assertEquals(GuideAnswerQuestionActivity::class.java.name, next.component?.className)
    }
}
