/*
 * Shows a static onboarding screen whose layout needs no input. initViews sets a highlighted,
 * title-cased heading and enables Next at once, and both Skip and Next open
 * GuideAnswerQuestionActivity without saving anything.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.view.View
import android.widget.TextView
import base.BaseActivity
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter

class GuideChangeLooksActivity : BaseActivity() {
    companion object
    private var titleView: TextView? = null
    override fun onCreateContent(savedInstanceState: Bundle?) {
    }
    override fun getScreenName(): String {
        return StringDecoder.decode("", "")
    }
    override fun onPrepareData() {
    }
    override fun initViews(savedInstanceState: Bundle?) {
        val titleTxt = resources.getString(R.string.fitness_assessment)
        // Title-cases the resource text before the base class highlights it.
        setHighlightedTitle(4, 4, 13, 13, TextFormatter.toTitleCaseWords(titleTxt))
        titleView = findViewById(R.id.title_tv)
        // Enabled unconditionally because the screen has no answer to wait for.
        setNextButtonEnabled(true)
    }
    override fun getLayoutId() = R.layout.activity_guide_change_look
    override fun isNavigationEnabled(): Boolean {
        return true
    }
    /**
     * Left empty, so going back clears no stored answer here, unlike GuideChallengeActivity.
     */
    override fun onBackClicked() {
    }
    override fun getNextViewId() = R.id.next_tv
    override fun getNextTextId() = R.string.rp_next
    override fun hasNextButton() = true
    override fun onSkipClicked() {
        super.onSkipClicked()
        navigateTo(GuideAnswerQuestionActivity::class.java, null)
    }
    override fun onNextClicked() {
        super.onNextClicked()
        navigateTo(GuideAnswerQuestionActivity::class.java, null)
    }
    override fun saveInstanceData(outState: Bundle) {
    }
    override fun onDoubleOnclick(view: View) {
    }
}
