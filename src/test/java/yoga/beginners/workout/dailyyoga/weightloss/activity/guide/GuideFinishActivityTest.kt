package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The older onboarding's last question hands over to its finish page. Both name their texts by number
 * (the question's "Yes" 2131821723; the finish page's message 2131820911 and its button, the page's
 * title, 2131820889), which res/values/public.xml keeps.
 */
@RunWith(RobolectricTestRunner::class)
class GuideFinishActivityTest {

    @Test
    fun lastQuestionOpensTheFinishPageWithItsNumberedTexts() {
        val third = Intent(RuntimeEnvironment.getApplication(), AnswerQuestionActivity::class.java)
            .putExtra(AnswerQuestionActivity.EXTRA_QUESTION_INDEX, 3)
        val question = Robolectric.buildActivity(AnswerQuestionActivity::class.java, third).setup().get()
        val yes = question.findViewById<TextView>(R.id.question_yes)
        assertEquals("Yes", yes.text.toString())

        yes.performClick()
        val next = shadowOf(question).nextStartedActivity
        val finish = Robolectric.buildActivity(GuideFinishActivity::class.java, next).setup().get()
        assertEquals("Get my plan", finish.findViewById<TextView>(R.id.guide_finish_bottom).text.toString())
        assertEquals(
            "Thanks for your answers. Now we can build your plan.",
            finish.findViewById<TextView>(R.id.some_questions_tv_welcome_guide).text.toString()
        )
    }
}
