/*
 * Shows a bottom-anchored dialog that offers to move the user one level up or down from their
 * saved workout progress level, and saves the new level when they confirm. create builds the
 * dialog and calls displayPlan, which inflates the layout and calls bindViews. bindViews stores
 * the direction and works out planLevel, which the switch button's handler later saves. onStart
 * places the window and attaches the click handlers, so displayPlan must run before the dialog is
 * shown, or the lateinit views throw. Each button closes the dialog through the overridden
 * dismiss, which tells the listener first.
 */
package app.bmi

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import app.settings.Prefs
import app.settings.WorkoutProgressUtils
import events.PlanChangeEvent
import org.greenrobot.eventbus.EventBus
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2

class RecommendEasierPlanDialog(context: Context, private val listener: Listener?) : Dialog(context) {

    private lateinit var closeButton: ImageView
    private lateinit var durationText: TextView
    private lateinit var titleText: TextView
    private lateinit var titleTwoText: TextView
    private lateinit var recommendedCard: ConstraintLayout
    private lateinit var switchPlanButton: TextView
    private lateinit var cancelButton: TextView
    private lateinit var headlineText: TextView
    private lateinit var descriptionText: TextView
    private lateinit var emojiView: ImageView
    /**
     * Set by bindViews. The switch handler reads it to choose which value it writes to Prefs (2
     * when true, 1 when false).
     */
    private var easier: Boolean = false
    /**
     * Stays at -1 until bindViews sets it to the saved progress index plus or minus one. For
     * example, a saved index of 1 with easier true gives 2.
     */
    private var planLevel: Int = -1

    interface Listener {
        fun onPlanSwitched()
        fun onDismiss()
    }

    /**
     * The listener hears onDismiss before super.dismiss, so the callback runs while the dialog is
     * still attached. In the switch path it comes after onPlanSwitched.
     */
    override fun dismiss() {
        listener?.onDismiss()
        super.dismiss()
    }

    fun dismissDialog() {
        dismiss()
    }

    /**
     * Must be called before show(), because onStart's bindClicks uses the lateinit views assigned
     * in bindViews.
     */
    fun displayPlan(easier: Boolean) {
        setCancelable(true)
        val view: View =
            LayoutInflater.from(this.context).inflate(R.layout.dialog_recommend_easier_plan, null)
        setContentView(view)
        bindViews(view, easier)
    }

    /**
     * Runs each time the dialog starts, so bindClicks runs again and replaces the previous click
     * listeners on the same views.
     */
    override fun onStart() {
        super.onStart()
        val window = window
        if (window != null) {
            val layoutParams: WindowManager.LayoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
            window.setWindowAnimations(R.style.BottomDialogAnimation)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        setCanceledOnTouchOutside(true)
        bindClicks()
    }

    private fun bindClicks() {
        closeButton.setOnClickListener {
            dismissDialog()
        }
        switchPlanButton.setOnClickListener {
            // Saves the level computed in bindViews and tells subscribers the plan changed before
            // the preferences below are updated.
            WorkoutProgressUtils.saveProgressCount(context, planLevel)
            EventBus.getDefault().post(PlanChangeEvent())
            // The stored value records the direction: 2 when the current plan was too easy (moving
            // up), 1 otherwise.
            if (easier) {
                EventLogger2.logGroupFive(StringDecoder.a("", ""))
                Prefs.putInt(this.context, StringDecoder.a("", ""), 2)
            } else {
                EventLogger2.logGroupFive(StringDecoder.a("", ""))
                Prefs.putInt(this.context, StringDecoder.a("", ""), 1)
            }
            Prefs.putInt(this.context, StringDecoder.a("", ""), 1)
            EventLogger2.logGroupFive(StringDecoder.a("", ""))
            val listener = this.listener
            listener?.onPlanSwitched()
            // Counts confirmed switches, with 0 when nothing is stored yet. Only the first switch
            // logs the extra event. For example, the first tap reads 0, logs and stores 1, and the
            // next tap reads 1, skips the log and stores 2.
            val successCount = Prefs.getInt(this.context, StringDecoder.a("", ""), 0)
            if (successCount <= 0) {
                EventLogger2.logGroupSeven(StringDecoder.a("", ""))
            }
            Prefs.putInt(this.context, StringDecoder.a("", ""), successCount + 1)
            dismissDialog()
        }
        cancelButton.setOnClickListener {
            dismissDialog()
        }
    }

    private fun bindViews(view: View, easier: Boolean) {
        closeButton = view.findViewById(R.id.iv_close)
        durationText = view.findViewById(R.id.tv_plan_duration)
        titleText = view.findViewById(R.id.tv_plan_title)
        titleTwoText = view.findViewById(R.id.tv_plan_title_two)
        recommendedCard = view.findViewById(R.id.card_recommended_plan)
        switchPlanButton = view.findViewById(R.id.btn_switch_plan)
        cancelButton = view.findViewById(R.id.btn_cancel)
        emojiView = view.findViewById(R.id.iv_emoji)
        headlineText = view.findViewById(R.id.tv_title)
        descriptionText = view.findViewById(R.id.tv_description)

        // Fills the combo string's placeholder with a decoded value, whatever the target level is.
        durationText.text = context.getString(
            R.string.achievement_combo,
            StringDecoder.a("", ""),
        )

        this.easier = easier
        val savedProgressIndex = WorkoutProgressUtils.getSavedProgressIndex(context)
        val male = WorkoutProgressUtils.isMale(context)
        // true means the current plan felt too easy, so it shows the easy artwork and targets the
        // next level up. false shows the hard artwork and targets the level below.
        if (this.easier) {
            emojiView.setImageResource(R.drawable.ic_select_plan_easy)
            headlineText.setText(R.string.too_easy_ask_gpt)
            descriptionText.setText(R.string.switch_challenging_plan_gpt)
            planLevel = savedProgressIndex + 1
            EventLogger2.logGroupFive(StringDecoder.a("", ""))
        } else {
            emojiView.setImageResource(R.drawable.ic_select_plan_hard)
            headlineText.setText(R.string.too_hard_ask_gpt)
            descriptionText.setText(R.string.switch_easier_plan_gpt)
            planLevel = savedProgressIndex - 1
            EventLogger2.logGroupFive(StringDecoder.a("", ""))
        }

        EventLogger2.logGroupFive(StringDecoder.a("", ""))

        // Level 1 maps to intermediate and level 2 to advanced. Any other value, including 0, -1
        // or 3, falls back to beginner. The card background also depends on the saved male flag.
        val (backgroundRes, titleRes) = when (planLevel) {
            1 -> (if (male) R.drawable.bg_switch_plan_male_2 else R.drawable.bg_switch_plan_female_2) to
                R.string.intermediate

            2 -> (if (male) R.drawable.bg_switch_plan_male_3 else R.drawable.bg_switch_plan_female_3) to
                R.string.advanced

            else -> (if (male) R.drawable.bg_switch_plan_male_1 else R.drawable.bg_switch_plan_female_1) to
                R.string.beginner
        }

        recommendedCard.setBackgroundResource(backgroundRes)
        titleText.setText(titleRes)
        // Resolves the same string that titleText displays, so the width check measures the shown
        // text.
        val text = context.getString(titleRes)
        adjustTitleSize(text)
    }

    // Shrinks both title views until the text fits the title's width, waiting for layout if needed.
    private fun adjustTitleSize(text: String) {
        // Width can only be measured after layout has finished. Otherwise the shrink is deferred
        // to the next layout pass.
        if (titleText.isLaidOut && !titleText.isLayoutRequested) {
            val paint = titleText.paint
            var maxAllowedWidth = titleText.width
            var textSize = titleText.textSize
            // Each pass lowers the size by 1 px. setTextSize updates the title's paint, so the
            // next measureText sees the smaller size. titleTwoText is kept at the same size so
            // both titles match.
            while ((paint?.measureText(text) ?: 0.0f) > maxAllowedWidth) {
                textSize -= 1.0f
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                titleTwoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
        } else {
            titleText.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    // Removes itself first, so the shrink runs once and the relayouts caused by
                    // setTextSize don't trigger it again.
                    view?.removeOnLayoutChangeListener(this)
                    val paint = titleText.paint
                    var maxAllowedWidth = titleText.width
                    var textSize = titleText.textSize
                    while ((paint?.measureText(text) ?: 0.0f) > maxAllowedWidth) {
                        textSize -= 1.0f
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                        titleTwoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    }
                }
            })
        }
    }

    companion object Factory {
        /**
         * Returns a fully populated dialog that the caller still has to show().
         */
        fun create(context: Activity, easier: Boolean, listener: Listener?): RecommendEasierPlanDialog {
            val dialog = RecommendEasierPlanDialog(context, listener)
            dialog.displayPlan(easier)
            return dialog
        }
    }
}
