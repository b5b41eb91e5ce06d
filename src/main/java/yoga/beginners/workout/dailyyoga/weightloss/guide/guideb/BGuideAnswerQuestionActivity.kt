/*
 * Shows one yes/no onboarding question per activity instance and chains up to three instances
 * through a 1-based step passed as an intent extra. readArguments fills parallel text and image
 * lists, and initViews shows the entry at index step - 1. Yes leads to onNext and the no view,
 * registered as the skip view, leads to onSkip. Both end in goNext, which opens the next step or,
 * after step 3, the fitness summary screen.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import base.GuideRedirectActivity
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class BGuideAnswerQuestionActivity : GuideRedirectActivity(){

    /**
     * Intent extra holding the 1-based question step; goNext also uses it as the bundle key.
     */
    companion object {
        @JvmField
        val STEP_EXTRA_KEY = StringDecoder.decode("", "")
    }

    private lateinit var question: TextView
    private var yes: TextView? = null
    private var yesBg: View? = null
    private var no: View? = null

    override fun saveState(bundle: Bundle) {

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_answer_question
    }

    override fun readArguments(bundle: Bundle?) {
        // Inflates the bottom button stub and rebuilds both lists from scratch. initViews indexes
        // them by step, so they must be filled first and kept the same length and order.
        advButLayout = findViewById(R.id.btn_bottom)
        advButLayout.let {
            it.setLayoutResource(R.layout.guide_question_btn_new)
            it.inflate()
        }
        questionTexts.clear()
        questionTexts.add(getString(R.string.question_one_gpt))
        questionTexts.add(getString(R.string.question_two_gpt))
        questionTexts.add(getString(R.string.want_to_sleep_better))
        questionImages.clear()
        // A completed count of exactly 1 picks the _male drawables; any other value, including 0,
        // picks the default set.
        if(UserPreferences.getCompletedCount(this) == 1){
            questionImages.add(R.drawable.guide_answer_question01_male)
            questionImages.add(R.drawable.guide_answer_question02_male)
            questionImages.add(R.drawable.guide_answer_question04_male)
        }else {
            questionImages.add(R.drawable.guide_answer_question01)
            questionImages.add(R.drawable.guide_answer_question02)
            questionImages.add(R.drawable.guide_answer_question04)
        }
    }

    override fun initData() {
    }

    override fun getButtonId(): Int? {
        return null
    }

    override fun getButtonTextId(): Int? {
        return null
    }

    /**
     * Appending the step gives each question its own tag; for example, step 2 yields
     * "BGuideAnswerQuestionActivity2".
     */
    override fun getLogTag(): String {
        return "BGuideAnswerQuestionActivity" + step
    }

    override fun onDoubleOnclick(view: View) {
    }

    private var step = 1
    private val questionTexts = ArrayList<String>()
    private val questionImages = ArrayList<Int>()
    private lateinit var advButLayout: ViewStub
    private lateinit var ivBg: ImageView
    override fun initViews(bundle: Bundle?) {
        ivBg = findViewById(R.id.iv_bg)
        question = findViewById(R.id.tv_question)
        yes = findViewById(R.id.question_yes)
        yesBg = findViewById(R.id.question_yes_bg)
        no = findViewById(R.id.question_no)
        // Swap the yes/no buttons for right-to-left locales
        if (LocaleHelper.isRtl(this)) {
            // In RTL the yes background is pinned to the parent start and chained to the no view.
            // The safe casts leave the layout unchanged when a view or its params are absent.
            val lp = yesBg?.layoutParams as ConstraintLayout.LayoutParams?
            lp?.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            lp?.startToEnd = ConstraintLayout.LayoutParams.UNSET
            lp?.endToStart = R.id.question_no
            lp?.setMarginEnd(resources.getDimensionPixelSize(R.dimen.dp_15))
            lp?.setMarginStart(resources.getDimensionPixelSize(R.dimen.dp_25))
            yesBg?.layoutParams = lp
            // Mirrors the change above for the no view: it is pinned to the parent end after the
            // yes background, with the 15/25 margins swapped.
            val lp1 = no?.layoutParams as ConstraintLayout.LayoutParams?
            lp1?.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            lp1?.startToStart = ConstraintLayout.LayoutParams.UNSET
            lp1?.endToStart = ConstraintLayout.LayoutParams.UNSET
            lp1?.startToEnd = R.id.question_yes_bg
            lp1?.setMarginStart(resources.getDimensionPixelSize(R.dimen.dp_15))
            lp1?.setMarginEnd(resources.getDimensionPixelSize(R.dimen.dp_25))
            no?.layoutParams = lp1
        }
        yesBg?.setOnClickListener {
            onYesClick(this, it)
        }
        step = intent.getIntExtra(STEP_EXTRA_KEY, 1)
        if(step >= 1){
            // Only steps 1 to 3 have entries; step 2 shows index 1. A step of 0 or below keeps the
            // layout's own content.
            ivBg.setImageResource(questionImages[step - 1])
            question.setText(questionTexts[step - 1])
        }
    }

    private fun onYesClick(activity: BGuideAnswerQuestionActivity, v: View){
        activity.onNext()
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    protected override fun getSkipViewId(): Int? {
        return R.id.question_no
    }

    override fun onBackPrepare() {
    }

    override fun onNext() {
        super.onNext()
        // The clicking flag stops repeat taps from opening several next screens; onSkip does not
        // check it.
        if (clicking) {
            return
        }
        clicking = true
        prepareNext()
        goNext()
    }

    override fun onSkip() {
        super.onSkip()
        goNext()
    }

    private fun prepareNext() {
    }

    fun goNext() {
        // Step 3 is the last question. Earlier steps open a new instance with step + 1, so step 1
        // sends 2.
        if (step == 3) {
            jumpToActivity(BGuideFitnessSummaryActivity::class.java, null)
            return
        }
        val bundle = Bundle()
        bundle.putInt(STEP_EXTRA_KEY, step + 1)
        jumpToActivity(BGuideAnswerQuestionActivity::class.java, bundle)
    }
}
