/*
 * Shows one of three onboarding questions, chosen by the 1-based index in the EXTRA_QUESTION_INDEX
 * extra. The screen shows that question's text and a background that differs when the stored
 * gender is 1. Every way forward goes through goNext: the yes button, skip and onAfterLayout. For
 * questions 1 and 2, goNext starts a new instance of this activity with the index raised by one.
 * For question 3, it starts GuidePlanGeneratingActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import zj.BaseActivity

class GuideAnswerQuestionActivity : BaseActivity() {
    override fun onBeforeLayout() {

    }

    override fun onAfterLayout() {
        super.onAfterLayout()
        prepareViews()
        goNext()
    }

    override fun onSkipClicked() {
        goNext()
    }

    override val layoutResID: Int
        get() = R.layout.activity_answer_question

    override val titleResId: Int?
        get() = null

    override val subtitleResId: Int?
        get() = null

    /**
     * The analytics name ends with the question number, so each question step reports under its
     * own name.
     */
    override val analyticsName: String
        get() = StringDecoder.decode("", "") + questionIndex

    override val showBackRequestedResId: Int?
        get() = R.id.question_no

    override fun buildContentView(savedInstanceState: Bundle?) {
        btnStub = findViewById<ViewStub>(R.id.btn_bottom)
        btnStub.setLayoutResource(R.layout.guide_question_btn_new)
        btnStub.inflate()
        // Both lists are cleared first, so rebuilding the content does not append a second set of
        // entries.
        textList.clear()
        // Three string resources, referenced by numeric id, in question order.
        textList.add(getString(2131821205))
        textList.add(getString(2131821208))
        textList.add(getString(2131821207))

        bgList.clear()
        // Gender 1 picks the male backgrounds. Any other value picks the default set.
        if (WelcomeActivity.INSTANCE.getINSTANCE().getGender() == 1) {
            bgList.add(R.drawable.guide_answer_question01_male)
            bgList.add(R.drawable.guide_answer_question02_male)
            bgList.add(R.drawable.guide_answer_question03_male)
        } else {
            bgList.add(R.drawable.guide_answer_question01)
            bgList.add(R.drawable.guide_answer_question02)
            bgList.add(R.drawable.guide_answer_question03)
        }
    }

    override fun loadData() {
    }

    override val showBackStub: Boolean
        get() = false

    override fun initView(savedInstanceState: Bundle?) {
        bgImage = findViewById<ImageView>(R.id.iv_bg)
        questionText = findViewById<TextView>(R.id.tv_question)
        yesView = findViewById<TextView>(R.id.question_yes)
        questionBtnView = findViewById<View?>(R.id.question_yes_bg)
        questionBtnView?.setOnClickListener { view -> onYesClicked(this, view) }
        // The index defaults to 1 when the extra is missing.
        questionIndex = intent.getIntExtra(EXTRA_QUESTION_INDEX, 1)
        // An index below 1 leaves the image and text as laid out. An index above 3 would make the
        // lookups below throw IndexOutOfBoundsException.
        if (questionIndex < 1) return
        // The index is 1-based, so question 2 reads element 1 of both lists.
        bgImage.setImageResource(bgList.get(questionIndex - 1))
        questionText.text = textList.get(questionIndex - 1)
    }


    override val isSwipeBackEnabled: Boolean
        get() = true

    override fun onSaveState(savedInstanceState: Bundle) {
    }

    override fun onDoubleOnclick(v: View) {
    }

    fun goNext() {

        // Index 3 is the final question. Any other value, even one above 3, passes the next index
        // on.
        if (questionIndex == 3) {
            startGuidePage(GuidePlanGeneratingActivity::class.java, null)
        } else {
            val bundle = Bundle()
            bundle.putInt(EXTRA_QUESTION_INDEX, questionIndex + 1)
            startGuidePage(GuideAnswerQuestionActivity::class.java, bundle)
        }
    }

    private fun prepareViews() {
    }

    private lateinit var btnStub: ViewStub

    private var questionBtnView: View? = null

    private lateinit var bgImage: ImageView

    private lateinit var questionText: TextView

    private var yesView: TextView? = null

    private var questionIndex = 1

    private val textList: MutableList<String> = ArrayList<String>()

    private val bgList: MutableList<Int> = ArrayList<Int>()

    companion object {
        @JvmField
        val EXTRA_QUESTION_INDEX: String = StringDecoder.decode("", "")

        private fun onYesClicked(
            activity: GuideAnswerQuestionActivity,
            view: View?
        ) {
            // A yes tap reruns onAfterLayout, which advances through goNext.
            activity.onAfterLayout()

        }
    }
}
