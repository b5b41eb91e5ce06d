/*
 * Runs one step of a three-question onboarding sequence and reuses this activity for every step,
 * with the step number carried in an intent extra. initBottomButtons inflates the bottom buttons
 * and fills the question texts and background images. initViews then indexes those lists by the
 * step number, so initBottomButtons must run first. Either answer leads to goNext, which launches
 * a new copy with the next number until step 3, where the flow ends in PayActivity or
 * GuidePlanGeneratingActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import base.BaseActivity
import app.billing.BillingPriceHelper
import app.common.StringDecoder
import locale.LocaleHelper

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.iap.PayActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class GuideAnswerQuestionActivity : BaseActivity() {
    /**
     * 1-based step number from 1 to 3; a value above 3 would index past the three-entry lists.
     */
    private var questionIndex = 1
    private lateinit var questionView: TextView
    private var imageResIds = ArrayList<Int>()
    private lateinit var bottomStub: ViewStub
    private var yesView: TextView? = null
    private var yesBackground: View? = null
    private var noView: View? = null
    private lateinit var ivBg: ImageView
    private var questionTexts = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_answer_question
    }

    override fun initViews(savedInstanceState: Bundle?) {
        ivBg = findViewById<ImageView>(R.id.iv_bg)
        questionView = findViewById<TextView>(R.id.tv_question)
        yesView = findViewById<TextView?>(R.id.question_yes)
        yesBackground = findViewById<View?>(R.id.question_yes_bg)
        noView = findViewById<View?>(R.id.question_no)
        // In right-to-left locales the yes background is pinned to the parent start and ends at
        // the no button, which is pinned to the parent end, with the dp_15 and dp_25 margins
        // mirrored.
        if (LocaleHelper.isRtl(this)){

            // Swap the yes/no buttons for right-to-left layouts
            val yesParams = yesBackground?.layoutParams as ConstraintLayout.LayoutParams?
            yesParams?.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            yesParams?.startToEnd = ConstraintLayout.LayoutParams.UNSET
            yesParams?.endToStart = R.id.question_no
            yesParams?.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_15)
            yesParams?.marginStart = resources.getDimensionPixelSize(R.dimen.dp_25)
            yesBackground?.layoutParams = yesParams

            val noParams = noView?.layoutParams as ConstraintLayout.LayoutParams?
            noParams?.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            noParams?.startToStart = ConstraintLayout.LayoutParams.UNSET
            noParams?.endToStart = ConstraintLayout.LayoutParams.UNSET
            noParams?.startToEnd = R.id.question_yes_bg
            noParams?.marginStart = resources.getDimensionPixelSize(R.dimen.dp_15)
            noParams?.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_25)
            noView?.layoutParams = noParams

        }

        yesBackground?.setOnClickListener { onNextClicked() }
        questionIndex = intent.getIntExtra(EXTRA_QUESTION_INDEX, 1)
        // A missing extra defaults to 1; an index of 0 or below skips the lookup and keeps the
        // layout's own image and text.
        if (questionIndex >= 1) {
            ivBg.setImageResource(imageResIds[questionIndex - 1])
            questionView.setText(questionTexts[questionIndex - 1])
        }
    }

    override fun initData() {
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onFirstLoad() {
    }

    override fun saveState(outState: Bundle) {
    }

    override fun getTitleResId(): Int? {
        return null
    }

    override fun getMenuResId(): Int? {
        return null
    }

    override fun getQuestionViewId(): Int? {
        return R.id.question_no
    }

    /**
     * Unlike onNextClicked, this path has no clicking guard and does not call resetAnswer.
     */
    override fun onNoClicked() {
        super.onNoClicked()
        goNext()
    }

    override fun onDoubleOnclick(view: View) {
    }


    override fun onNextClicked() {
        super.onNextClicked()
        // The clicking flag drops repeated taps, so only one next screen is launched.
        if (this.clicking) {
            return
        }
        this.clicking = true
        resetAnswer()
        goNext()
    }

    fun goNext() {
        // Step 3 is the last: in the primary channel a non-premium user goes to PayActivity and
        // every activity registered in ActivityStack is finished; otherwise the plan-generating
        // screen follows.
        if (questionIndex == 3) {
            if (RemoteConfigStore.isPrimaryChannel(this) && !BillingPriceHelper.isPremiumUser(this)) {
                PayActivity.launch(this, -1L)
                ActivityStack.getInstance().finishAll()
            } else {
                jumpToActivity(GuidePlanGeneratingActivity::class.java,null)
            }
            return
        }
        // Steps 1 and 2 open a new instance with index + 1, so step 1 leads to 2 and step 2 leads
        // to 3.
        val bundle = Bundle()
        bundle.putInt(EXTRA_QUESTION_INDEX, questionIndex + 1)
        jumpToActivity(GuideAnswerQuestionActivity::class.java, bundle)
    }

    private fun resetAnswer() {
    }


    override fun getLogTag(): String {
        return "GuideAnswerQuestionActivity$questionIndex"
    }

    override fun initBottomButtons(savedInstanceState: Bundle?) {
        bottomStub = findViewById<ViewStub>(R.id.btn_bottom)
        bottomStub.setLayoutResource(R.layout.guide_question_btn_new)
        bottomStub.inflate()

        // Both lists are cleared before refilling, so repeated calls keep exactly three entries to
        // match the 1-based index used in initViews.
        questionTexts.clear()
        questionTexts.add(getString(R.string.question_one_gpt))
        questionTexts.add(getString(R.string.question_two_gpt))
        questionTexts.add(getString(R.string.want_live_longer_gpt))

        imageResIds.clear()
        // Only a stored completed count of exactly 1 selects the _male drawables; any other value
        // uses the default set.
        if (UserPreferences.getCompletedCount(this) ==  1) {
            imageResIds.add(R.drawable.guide_answer_question01_male)
            imageResIds.add(R.drawable.guide_answer_question02_male)
            imageResIds.add(R.drawable.guide_answer_question03_male)
        } else {
            imageResIds.add(R.drawable.guide_answer_question01)
            imageResIds.add(R.drawable.guide_answer_question02)
            imageResIds.add(R.drawable.guide_answer_question03)
        }

    }

    companion object {
        /**
         * 索引参数，用于指定当前显示的问题索引。
         * 通常配合显示不同问题内容时使用。
         */
        @JvmField
        val EXTRA_QUESTION_INDEX = StringDecoder.decode("", "")
    }

}
