/*
 * Shows one of three guide questions as a picture and a line of text, picked by a 1-based index
 * from the launching intent, and moves on by starting a new instance of itself with the index
 * raised by one. initData fills two parallel lists of texts and drawables and inflates the bottom
 * buttons for the current layout direction; initViews then reads those lists, so initData must
 * have run first. The yes and no buttons both lead to goNext, and onResetLevel sets the stored
 * answer to -1.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import locale.LocaleHelper as LayoutDirectionChecker
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R

class AnswerQuestionActivity : BaseGuideActivity() {
    private var questionIndex = 1
    private val answerTexts = ArrayList<String>()
    private val answerImages = ArrayList<Int>()
    private lateinit var bgImage: ImageView
    private lateinit var questionText: TextView
    private lateinit var bottomStub: ViewStub

    override fun getLayoutId(): Int = R.layout.activity_answer_question

    /**
     * The index is appended so each question page reports its own name; question 2 ends in 2.
     */
    override fun getPageName(): String = StringDecoder.decode("", "") + questionIndex

    override fun getTitleRes(): Int? = 2131821723

    override fun getNextButtonId(): Int? = R.id.question_yes

    override fun getSkipButtonId(): Int? = R.id.question_no

    override fun needsBackButton(): Boolean = false

    override fun hasBottomBar(): Boolean = true

    override fun onRestoreState(savedInstanceState: Bundle) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The stub must get its layout resource before inflate is called; the right-to-left
        // variant is used when the locale helper reports a right-to-left layout.
        bottomStub = findViewById(R.id.btn_bottom)
        if (LayoutDirectionChecker.isRtl(baseContext)) {
            bottomStub.layoutResource = R.layout.guide_question_btn_rtl
        } else {
            bottomStub.layoutResource = R.layout.guide_question_btn_normal
        }
        bottomStub.inflate()
        answerTexts.clear()
        answerTexts.add(getString(2131821205))
        answerTexts.add(getString(2131821208))
        answerTexts.add(getString(2131821206))

        answerImages.clear()
        answerImages.add(R.drawable.guide_answer_question01)
        answerImages.add(R.drawable.guide_answer_question02)
        answerImages.add(R.drawable.guide_answer_question03)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        bgImage = findViewById(R.id.iv_bg)
        questionText = findViewById(R.id.tv_question)
        // A missing extra gives 1, the first question.
        questionIndex = intent.getIntExtra(EXTRA_QUESTION_INDEX, 1)
        // Index n shows list position n - 1, so index 2 takes the second text and the second
        // image; an index below 1 leaves the views as laid out.
        if (questionIndex >= 1) {
            bgImage.setImageResource(answerImages[questionIndex - 1])
            questionText.setText(answerTexts[questionIndex - 1])
        }
    }

    override fun initListeners() {
    }

    override fun onDoubleOnclick(v: View) {
    }

    override fun onNextClick() {
        prepareNext()
        goNext()
        return
    }

    override fun onSkipClick() {
        goNext()
        return
    }

    override fun onResetLevel() {
        WelcomeGuideActivity.store.questionAnswer().select(-1)
    }

    private fun prepareNext() {
        return
    }

    // After the third question the guide finishes; otherwise the next question opens.
    fun goNext() {
        if (this.questionIndex == 3) {
            openPage(GuideFinishActivity::class.java, null)
            return
        }
        val nextBundle = Bundle()
        // The next page receives its index through the same extra key that initViews reads.
        nextBundle.putInt(EXTRA_QUESTION_INDEX, this.questionIndex + 1)
        openPage(AnswerQuestionActivity::class.java, nextBundle)
        return
    }

    companion object {
        @JvmField
        val EXTRA_QUESTION_INDEX: String = StringDecoder.decode("", "")
    }
}
