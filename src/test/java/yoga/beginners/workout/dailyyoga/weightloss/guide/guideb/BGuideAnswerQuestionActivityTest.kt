package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

/**
 * Onboarding variant B, the yes/no questions page: it shows the question of the step it is handed
 * (the birth page opens it without one: step 1; each answer opens it again with the next step), with
 * the picture for the user's gender. Stepping on is not run here: every B step first vibrates, and the
 * vibrator's service name is hidden behind the decoder, so the step stops there under the test host.
 */
@RunWith(RobolectricTestRunner::class)
class BGuideAnswerQuestionActivityTest {

    private fun open(step: Int?): BGuideAnswerQuestionActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), BGuideAnswerQuestionActivity::class.java)
        if (step != null) intent.putExtra(BGuideAnswerQuestionActivity.STEP_EXTRA_KEY, step)
        return Robolectric.buildActivity(BGuideAnswerQuestionActivity::class.java, intent).setup().get()
    }

    private fun question(page: BGuideAnswerQuestionActivity): String =
        page.findViewById<TextView>(R.id.tv_question).text.toString()

    private fun picture(page: BGuideAnswerQuestionActivity): Int =
        shadowOf(page.findViewById<ImageView>(R.id.iv_bg).drawable).createdFromResId

    @Test
    fun eachStepShowsItsQuestionWithThePictureForTheGender() {
        val app = RuntimeEnvironment.getApplication()

        val first = open(null)
        assertEquals(app.getString(R.string.question_one_gpt), question(first))
        assertEquals(R.drawable.guide_answer_question01, picture(first))

        val third = open(3)
        assertEquals(app.getString(R.string.want_to_sleep_better), question(third))
        assertEquals(R.drawable.guide_answer_question04, picture(third))

        // The gender page stores "male" as 1
        UserPreferences.setRepeatCount(app, 1)
        val second = open(2)
        assertEquals(app.getString(R.string.question_two_gpt), question(second))
        assertEquals(R.drawable.guide_answer_question02_male, picture(second))
    }
}
