package yoga.beginners.workout.dailyyoga.weightloss.iap

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import analytics.EventLogger
import app.base2.BaseActivity
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack

/**
 * The retention offer, shown once when the onboarding paywall is left without a purchase (closed, timed
 * out or failed): it invites the user back to the paywall, or lets them go on into the app.
 */
class RetainPayActivity : BaseActivity() {

    private lateinit var closeButton: ImageView
    private lateinit var continueText: TextView

    override fun getLayoutId(): Int = R.layout.activity_retain_pay

    override fun getPageName(): String = "RetainPayActivity"

    override fun initViews() {
        closeButton = findViewById(R.id.iv_retain_close)
        continueText = findViewById(R.id.tv_retain_continue)
    }

    override fun initData() {
        EventLogger.logEvent(this, "retain_pay_show", intent.getIntExtra(EXTRA_ENTRY_TYPE, 0).toString())
    }

    override fun initListeners() {
        closeButton.setOnClickListener { openIndex() }
        continueText.setOnClickListener { backToPay(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        openIndex()
    }

    private fun backToPay(view: View) {
        PayActivity.launch(this, intent.getLongExtra(EXTRA_RULE_ID, -1L))
        finish()
    }

    /** Leaves the offer for the app (where the consider animation of ConsiderIapFragment ends). */
    fun checkExitPay() = openIndex()

    /** The offer's price button, where the consider animation's price card lands. */
    fun getSecondPriceItemView(): View = continueText

    private fun openIndex() {
        startActivity(Intent(this, LWIndexActivity::class.java))
        ActivityStack.getInstance().finishAll()
        finish()
    }

    companion object {
        private const val EXTRA_RULE_ID = "rule_id"
        private const val EXTRA_ENTRY_TYPE = "entry_type"

        /** Whether the offer has been shown already: it shows once, after that the paywall leads into the app. */
        private var retainShown = false

        @JvmStatic
        fun setRetainShown(shown: Boolean) {
            retainShown = shown
        }

        @JvmStatic
        fun setShowRetain(shown: Boolean) = setRetainShown(shown)

        /** Shows the offer for the paywall of [ruleId], left for reason [entryType]; once shown, goes on into the app. */
        @JvmStatic
        fun start(context: Context, ruleId: Long, entryType: Int) {
            if (retainShown) {
                context.startActivity(Intent(context, LWIndexActivity::class.java))
                return
            }
            retainShown = true
            context.startActivity(
                Intent(context, RetainPayActivity::class.java)
                    .putExtra(EXTRA_RULE_ID, ruleId)
                    .putExtra(EXTRA_ENTRY_TYPE, entryType)
            )
        }
    }
}
