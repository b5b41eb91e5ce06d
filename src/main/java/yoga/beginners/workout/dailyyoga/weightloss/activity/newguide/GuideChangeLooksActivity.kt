/*
 * Shows a guide step that asks for no input: initViews sets up the header progress and the title
 * style and enables the next button at once. Next and skip both lead to
 * GuideAnswerQuestionActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import sl.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import zj.BaseActivity

class GuideChangeLooksActivity : BaseActivity() {

    private var titleTv: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_change_look
    }

    override fun onDoubleOnclick(view: View) {}

    override fun getTitleRes(): Int? {
        return 2131821297
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun onRestoreState(bundle: Bundle) {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun hasTitleBar(): Boolean {
        return true
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun bindListeners() {
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val headTitle: String = resources.getString(2131821731)
        initGuideProgress(4, 4, 9 + 4, 9 + 4, headTitle)
        titleTv = findViewById(R.id.title_tv)
        TextStyler.applyTitleStyle(titleTv, resources)
        // Enabled at once because the screen has no choice that must be made first.
        setNextEnabled(true)
    }

    /**
     * No level is saved on this step, so clearing does nothing.
     */
    override fun clearSavedLevel() {
    }

    override fun onNextClicked() {
        super.onNextClicked()
        startNextActivity(GuideAnswerQuestionActivity::class.java, null)
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        startNextActivity(GuideAnswerQuestionActivity::class.java, null)
    }

    override fun keepScreenOn(): Boolean {
        return true
    }

    companion object
}
