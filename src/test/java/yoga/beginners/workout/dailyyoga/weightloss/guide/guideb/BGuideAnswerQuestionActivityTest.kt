package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.time.Duration

/**
 * Onboarding variant B: the three yes/no questions come one after the other, whichever answer is
 * given, and the third leads on to the fitness summary. (The other B pages build the progress bar,
 * whose colours are hidden behind the decoder, so they do not start under the test host.)
 */
@RunWith(RobolectricTestRunner::class)
class BGuideAnswerQuestionActivityTest {

    private fun open(intent: Intent?): BGuideAnswerQuestionActivity {
        val controller = if (intent == null) Robolectric.buildActivity(BGuideAnswerQuestionActivity::class.java)
        else Robolectric.buildActivity(BGuideAnswerQuestionActivity::class.java, intent)
        return controller.setup().get()
    }

    private fun question(page: BGuideAnswerQuestionActivity): String =
        page.findViewById<TextView>(R.id.tv_question).text.toString()

    @Test
    fun questionsFollowOneAnotherThenTheSummaryOpens() {
        val first = open(null)
        assertEquals(first.getString(R.string.question_one_gpt), question(first))
        first.findViewById<View>(R.id.question_yes_bg).performClick()

        val second = open(shadowOf(first).nextStartedActivity)
        assertEquals(first.getString(R.string.question_two_gpt), question(second))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        second.findViewById<View>(R.id.question_no).performClick()

        val third = open(shadowOf(second).nextStartedActivity)
        assertEquals(first.getString(R.string.want_to_sleep_better), question(third))
        third.findViewById<View>(R.id.question_yes_bg).performClick()

        assertEquals(
            BGuideFitnessSummaryActivity::class.java.name,
            shadowOf(third).nextStartedActivity.component?.className
        )
    }
}
