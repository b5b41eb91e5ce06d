/*
 * Shows one yes/no statement per launch and records the answer, chaining launches of this screen
 * into a short quiz. The step read from the launching Intent picks the statement text, the
 * progress values and where a choice leads. Steps 1 to 3 start a new instance of this screen for
 * the next step, while steps 0 and 4 call goToNext. Answers go into the array from
 * WelcomeActivity.sharedInstance at the index equal to the step. A yes or no tap stores that
 * choice, and the next button stores false. The answer buttons start unclickable, and a
 * main-looper message enables them 300 ms after initViews.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import r7.DialogHelper

import sl.TextStyler

import app.common.StringDecoder

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityHelper

import zj.BaseActivity

class GuideRelatedStatementActivity : BaseActivity() {

    private var titleView: TextView? = null
    private var statementView: TextView? = null
    /**
     * Image views that act as the answer buttons; saveChoice is called with false for this one and
     * true for yesBgView.
     */
    private var noBgView: ImageView? = null
    private var yesBgView: ImageView? = null

    // Makes the answer buttons clickable once the delayed message arrives
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        if (msg.what == clickableMessage) {
            noBgView?.isClickable = true
            yesBgView?.isClickable = true
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        false
    })
    /**
     * Declared after handler, but the callback reads it only when a message is handled, which
     * happens after construction has finished.
     */
    private val clickableMessage = 1

    /**
     * Expected range is 0 to 4. Any other value matches no branch in saveChoice or onNextClicked,
     * so a tap stores nothing and navigates nowhere.
     */
    private var step = 1

    override fun onDoubleOnclick(v: View) {
    }

    override fun getAnalyticsName(): String {
        return StringDecoder.decrypt("", "")
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getToolbarTitleRes(): Int? {
        return R.string.TD_Beginner_Title
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_related_statement
    }

    override fun clearUnlocked() {
    }

    /**
     * Step 0 leads to GuideMotivateActivity; every other step leads to GuideLikeYouActivity, and
     * in this class that is reached only from step 4.
     */
    override fun goToNext() {
        super.goToNext()
        if (step == 0) {
            launchActivity(GuideMotivateActivity::class.java, null)
        } else {
            launchActivity(GuideLikeYouActivity::class.java, null)
        }
    }

    /**
     * The next button records the statement as answered false and then moves on exactly like a
     * "no" tap. Step 0 also sets the skip flag to 1, which saveChoice never does.
     */
    override fun onNextClicked() {
        when (step) {
            0 -> {
                WelcomeActivity.sharedInstance.setSkipFlag(1)
                WelcomeActivity.sharedInstance.getStatementAnswers()[0] = false
                goToNext()
            }
            1 -> {
                WelcomeActivity.sharedInstance.getStatementAnswers()[1] = false
                start(this, 2)
            }
            2 -> {
                WelcomeActivity.sharedInstance.getStatementAnswers()[2] = false
                start(this, 3)
            }
            3 -> {
                WelcomeActivity.sharedInstance.getStatementAnswers()[3] = false
                start(this, 4)
            }
            4 -> {
                WelcomeActivity.sharedInstance.getStatementAnswers()[4] = false
                goToNext()
            }
        }
        val tip = when (step) {
            0 -> StringDecoder.decrypt("", "")
            1 -> StringDecoder.decrypt("", "")
            2 -> StringDecoder.decrypt("", "")
            3 -> StringDecoder.decrypt("", "")
            else -> StringDecoder.decrypt("", "")
        }
        // Unlike onResume, the dialog here is skipped when the chosen tip is empty.
        if (!TextUtils.isEmpty(tip)) {
            DialogHelper.show(
                this,
                StringDecoder.decrypt("", ""),
                tip
            )
        }
    }

    override fun initData(extras: Bundle?) {
        // Falls back to 1 when the extra is missing.
        step = intent.getIntExtra(EXTRA_STEP, 1)
    }

    override fun onPrepare() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleView = findViewById(R.id.title_tv)
        statementView = findViewById(R.id.statement_tv)
        yesBgView = findViewById(R.id.yes_bg_iv)
        noBgView = findViewById(R.id.no_bg_iv)

        // 应用样式工具类
        TextStyler.applyTitleStyle(titleView, resources)
        TextStyler.applyTextStyle(statementView, resources, R.dimen.sp_22)

        // Step 0 hides the title with INVISIBLE, which keeps its layout space. Steps 1 to 4 pass
        // step + 6 as the third progress value, so step 1 gives 7 and step 4 gives 10, out of 13.
        if (step == 0) {
            setStepProgress(1, 4, 1, 6, getString(2131820898))
            titleView?.visibility = View.INVISIBLE
        } else setStepProgress(4, 4, step + 6, 13, getString(R.string.td_step))
        titleView?.text = getString(R.string.TD_Quick)
        updateStatementText()
        yesBgView?.setOnClickListener { v: View ->
            saveChoice(true)
        }
        noBgView?.setOnClickListener { v: View ->
            saveChoice(false)
        }
        // The buttons stay unclickable until the delayed clickableMessage is handled.
        yesBgView?.isClickable = false
        noBgView?.isClickable = false
        handler.sendEmptyMessageDelayed(clickableMessage, 300L)
    }

    override fun shouldShowBanner(): Boolean {
        return true
    }

    override fun isTranslucent(): Boolean {
        return true
    }

    override fun onRestoreState(savedState: Bundle) {
    }

    override fun onResume() {
        super.onResume()
        // The tip dialog is shown on every resume, including a return from a later screen.
        val tip = when (step) {
            0 -> StringDecoder.decrypt("", "")
            1 -> StringDecoder.decrypt("", "")
            2 -> StringDecoder.decrypt("", "")
            3 -> StringDecoder.decrypt("", "")
            else -> StringDecoder.decrypt("", "")
        }
        DialogHelper.show(
            this,
            StringDecoder.decrypt("", ""),
            tip
        )
    }

    override fun isBackEnabled(): Boolean {
        return true
    }

    /**
     * Hides the keyboard, stores the choice at index step, and then navigates along the same path
     * as onNextClicked.
     */
    fun saveChoice(selectedYes: Boolean) {
        ActivityHelper.hideKeyboard(this)
        when (step) {
            0 -> {
                WelcomeActivity.sharedInstance.getStatementAnswers()[0] = selectedYes
                goToNext()
            }
            1 -> {
                WelcomeActivity.sharedInstance.getStatementAnswers()[1] = selectedYes
                start(this, 2)
            }
            2 -> {
                WelcomeActivity.sharedInstance.getStatementAnswers()[2] = selectedYes
                start(this, 3)
            }
            3 -> {
                WelcomeActivity.sharedInstance.getStatementAnswers()[3] = selectedYes
                start(this, 4)
            }
            4 -> {
                WelcomeActivity.sharedInstance.getStatementAnswers()[4] = selectedYes
                goToNext()
            }
        }
    }

    /**
     * Step 0 also enlarges the text to the scaled sp_26 size and switches to asap_bold. Other
     * steps keep the sp_22 style applied in initViews.
     */
    fun updateStatementText() {
        when (step) {
            0 -> {
                statementView?.text = getString(R.string.TD_Ready)
                val titleSizePx = resources.getDimensionPixelSize(TextStyler.scaledDimenRes(R.dimen.sp_26))
                // The size is passed as COMPLEX_UNIT_PX because getDimensionPixelSize already
                // returns pixels. Passing it as sp would scale it a second time.
                statementView?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    titleSizePx.toFloat()
                )
                statementView?.setTypeface(ResourcesCompat.getFont(this, R.font.asap_bold))
            }

            1 -> statementView?.text = getString(R.string.TD_Make)
            2 -> statementView?.text = getString(R.string.TD_Treat)
            3 -> statementView?.text = getString(R.string.TD_Fear)
            4 -> statementView?.text = getString(R.string.TD_Motivate)
        }

    }

    companion object {
        private val EXTRA_STEP = StringDecoder.decrypt("", "")

        /**
         * The step is stored under a key decoded here, and initData reads it back under
         * EXTRA_STEP. The two keys must match, or the new screen falls back to step 1.
         */
        fun start(activity: Activity, step: Int) {
            val intent = Intent(activity, GuideRelatedStatementActivity::class.java).apply {
                putExtra(StringDecoder.decrypt("", ""), step)
            }
            activity.startActivity(intent)
            // Called right after startActivity so the slide animation applies to this transition.
            activity.overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
        }
    }
}
