/*
 * Shows a panel of reasons a user can give for disliking the current exercise, logs the chosen
 * reason as an analytics event and then asks the hosting workout screen to close the panel. The
 * workout, indexes and source type arrive in the argument bundle built by newInstance, are read in
 * readArguments, and are used by the click handlers that onViewReady attaches. The three fixed
 * reasons and both back buttons close the panel at once, while the others button swaps the reason
 * list for a text input that ends with submit or cancel. A submitted text sets a flag that makes
 * onResume close the panel, and the editing flag is saved so that a recreated view reopens the
 * input.
 */
package app.feedback

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import app.player.dislike.DislikeReasonFragment
import analytics.EventLogger
import session.SessionTracker
import session.SessionTracker as TrackingInit
import app.settings.FeedbackHelper
import org.greenrobot.eventbus.EventBus
import event.ReasonSubmittedEvent
import com.google.android.ui.CommonDoAction3DActivity
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.R

class DislikeFragment : DislikeReasonFragment() {
    /**
     * Held as a Lazy so the event name is chosen on first use, after readArguments has set
     * workout; reading it earlier would fail on the non-null assertion in computeWorkoutName.
     */
    private val workoutNameLazy = lazy { computeWorkoutName() }
    private var groupIndex = 0
    private var workout: WorkoutVo? = null
    private var dayIndex = 0
    private var actionIndex = 0
    private var actionList: ActionListVo? = null
    private var sourceType = -1
    private lateinit var tooHardButton: View
    private var dontKnowButton: View? = null
    private var hurtedButton: View? = null
    private lateinit var othersButton: View
    private lateinit var backButton: ImageView
    private var backButtonLandscape: ImageView? = null
    private var reasonLayout: ConstraintLayout? = null
    private var editLayout: View? = null
    private var reasonInput: TextView? = null
    private var cancelButton: View? = null
    private var submitButton: View? = null
    /**
     * Set once a typed reason is sent; onResume then closes the panel, because the submit handler
     * does not close it.
     */
    private var submitted = false
    /**
     * True while the text input is shown; it is saved in onSaveInstanceState so that onViewReady
     * can reopen the input after recreation.
     */
    private var editing = false

    /**
     * Picks one of three event names by course kind and checks the basic course before the
     * advanced plan, so an id that both checks accept gets the basic name.
     */
    private fun computeWorkoutName() = when {
        CourseRecommender.isBasicCourse(workout!!.workoutId) -> StringDecoder.decode("", "")
        CourseRecommender.isAdvancedPlanCourse(workout!!.workoutId) -> StringDecoder.decode("", "")
        else -> StringDecoder.decode("", "")
    }

    private val workoutName: String by workoutNameLazy

    companion object {
        @JvmField
        val TAG: String = StringDecoder.decode("", "")

        /**
         * Packs every value into the argument bundle; readArguments reads them back under the same
         * keys, so a key changed here must also change there.
         */
        fun newInstance(
            workout: WorkoutVo,
            groupIndex: Int,
            dayIndex: Int,
            actionIndex: Int,
            actionList: ActionListVo,
            sourceType: Int
        ): DislikeFragment {
            val args = Bundle()
            args.putInt(StringDecoder.decode("", ""), groupIndex)
            args.putSerializable(StringDecoder.decode("", ""), workout)
            args.putInt(StringDecoder.decode("", ""), dayIndex)
            args.putInt(StringDecoder.decode("", ""), actionIndex)
            args.putSerializable(StringDecoder.decode("", ""), actionList)
            args.putInt(StringDecoder.decode("", ""), sourceType)
            val fragment = DislikeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Hides the soft keyboard using the token of the activity's decor window; a null context or
     * window skips the call, and any exception thrown while hiding is ignored.
     */
    private fun hideKeyboard() {
        try {
            val imm = context?.getSystemService(StringDecoder.decode("", "")) as InputMethodManager?
            imm?.hideSoftInputFromWindow(activity?.window?.peekDecorView()?.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    private fun onTooHardClicked(v: View?) {
        // Event value joins workout id, action index, day index and reason code 1 with
        // underscores; for example, id 105, action 2 and day 4 give 105_2_4_1, and the other fixed
        // reasons use codes 2 and 3.
        EventLogger.log(mActivity, workoutName, workout!!.workoutId.toString() + "_" + actionIndex + "_" + dayIndex + "_" + "1")
        notifyReasonSelected()
    }

    private fun onDontKnowClicked(v: View) {
        EventLogger.log(mActivity, workoutName, workout!!.workoutId.toString() + "_" + actionIndex + "_" + dayIndex + "_" + "2")
        notifyReasonSelected()
    }

    private fun onHurtClicked(v: View) {
        EventLogger.log(mActivity, workoutName, workout!!.workoutId.toString() + "_" + actionIndex + "_" + dayIndex + "_" + "3")
        notifyReasonSelected()
    }

    private fun onOtherClicked(v: View) {
        // Code 4 only records the choice; the panel stays open and switches to the text input.
        EventLogger.log(mActivity, workoutName, workout!!.workoutId.toString() + "_" + actionIndex + "_" + dayIndex + "_" + "4")
        showReasonInput()
    }

    private fun onBackClicked(v: View) {
        onOtherSkipped()
    }

    private fun onBackLandscapeClicked(v: View) {
        onOtherSkipped()
    }

    private fun onOtherSkipped() {
        // Back uses reason code 0 and logs actionIndex plus one, so action 2 on day 4 of workout
        // 105 gives 105_3_4_0, while the reason buttons log the index unchanged.
        EventLogger.log(mActivity, workoutName, workout!!.workoutId.toString() + "_" + (actionIndex + 1) + "_" + dayIndex + "_" + "0")
        notifyReasonSelected()
    }

    /**
     * Hides the reason list, shows the edit layout and attaches the submit and cancel listeners
     * here rather than in onViewReady, so those buttons respond only after the input has been
     * opened.
     */
    private fun showReasonInput() {
        editing = true
        if (reasonLayout != null) {
            reasonLayout!!.visibility = View.GONE
        }
        if (editLayout != null) {
            editLayout!!.visibility = View.VISIBLE
        }
        if (cancelButton != null) {
            cancelButton!!.setOnClickListener { v -> cancelReason(v) }
        }
        if (submitButton != null) {
            submitButton!!.setOnClickListener { v -> submitReason(v) }
        }
        try {
            if (reasonInput != null) {
                reasonInput!!.requestFocus()
                // Clears earlier text each time the input opens, so every opening starts with an
                // empty field.
                reasonInput!!.text = ""
            }
            val imm = context?.getSystemService(StringDecoder.decode("", "")) as InputMethodManager?
            imm?.showSoftInput(reasonInput, 0)
        } catch (e: Exception) {
        }
    }

    /**
     * Sends the typed text to FeedbackHelper and logs an event keyed by course kind without
     * closing the panel; setting submitted leaves the closing to onResume.
     */
    private fun submitReason(v: View) {
        editing = false
        hideKeyboard()
        FeedbackHelper.sendFeedbackEmail(activity, reasonInput?.text.toString())
        // Uses the same basic-then-advanced order as computeWorkoutName, but with separate event
        // names for submitting.
        val tag = when {
            CourseRecommender.isBasicCourse(workout!!.workoutId) -> StringDecoder.decode("", "")
            CourseRecommender.isAdvancedPlanCourse(workout!!.workoutId) -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        EventLogger.log(context, tag, workout!!.workoutId.toString() + "_" + actionIndex + "_" + dayIndex)
        submitted = true
    }

    private fun cancelReason(v: View) {
        editing = false
        hideKeyboard()
        // Cancel logs its own course-specific event, without a reason code, and closes the panel
        // right away.
        val tag = when {
            CourseRecommender.isBasicCourse(workout!!.workoutId) -> StringDecoder.decode("", "")
            CourseRecommender.isAdvancedPlanCourse(workout!!.workoutId) -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        EventLogger.log(context, tag, workout!!.workoutId.toString() + "_" + actionIndex + "_" + dayIndex)
        notifyReasonSelected()
    }

    /**
     * Closes the panel through whichever fragment the host activity currently shows; nothing
     * happens if this fragment is detached, if the host is another activity, or if the current
     * fragment is neither type.
     */
    private fun notifyReasonSelected() {
        if (isAdded && activity != null) {
            val activity = mActivity
            if (activity is CommonDoAction3DActivity) {
                val fragment = activity.getCurrentFragment()
                if (fragment is DoActionFragment) {
                    fragment.closeDislikeFragment()
                } else if (fragment is ReadyFragment) {
                    fragment.dismissDislike()
                }
            }
        }
    }

    override fun onResume() {
        // A reason sent from the input closes the panel when the user comes back
        if (submitted) {
            EventBus.getDefault().post(ReasonSubmittedEvent())
            notifyReasonSelected()
        }
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The editing flag is read back in onViewReady to decide whether the input reopens.
        outState.putBoolean(StringDecoder.decode("", ""), submitted)
        outState.putBoolean(StringDecoder.decode("", ""), editing)
    }

    override fun getLayoutId(): Int {
        return R.layout.wp_layout_dislike
    }

    /**
     * The arguments parameter and getArguments() are read separately: submitted comes from the
     * parameter, and the launch values come from the fragment's own bundle, where a missing
     * workout or action list makes the non-null casts throw.
     */
    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        if (arguments != null) {
            submitted = arguments.getBoolean(StringDecoder.decode("", ""))
        }
        val args = getArguments()
        if (args != null) {
            groupIndex = args.getInt(StringDecoder.decode("", ""))
            workout = args.getSerializable(StringDecoder.decode("", "")) as WorkoutVo
            dayIndex = args.getInt(StringDecoder.decode("", ""))
            actionIndex = args.getInt(StringDecoder.decode("", ""))
            actionList = args.getSerializable(StringDecoder.decode("", "")) as ActionListVo
            sourceType = args.getInt(StringDecoder.decode("", ""))
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // Session tracking runs only while the fragment has an activity.
        activity?.let {
            SessionTracker.track(it)
            TrackingInit.init(it)
        }
        // tooHardButton, othersButton and backButton are lateinit and used without checks, so the
        // layout must contain these ids; the other views are optional and guarded by null checks.
        tooHardButton = rootView.findViewById(R.id.tv_too_hard)
        othersButton = rootView.findViewById(R.id.`dislike_btn_others`)
        backButton = rootView.findViewById(R.id.back_btn)
        dontKnowButton = rootView.findViewById(R.id.tv_dont_know)
        hurtedButton = rootView.findViewById(R.id.tv_hurted)
        backButtonLandscape = rootView.findViewById(R.id.back_btn2)
        reasonLayout = rootView.findViewById(R.id.`dislike_reason`)
        editLayout = rootView.findViewById(R.id.`dislike_edit_layout`)
        cancelButton = rootView.findViewById(R.id.cancel_button)
        submitButton = rootView.findViewById(R.id.submit_button)
        reasonInput = rootView.findViewById(R.id.`dislike_reason_input`)
        // Reopens the text input if it was showing when the state was saved.
        if (savedInstanceState != null && savedInstanceState.getBoolean(StringDecoder.decode("", ""))) {
            showReasonInput()
        }
        tooHardButton.setOnClickListener { v -> onTooHardClicked(v) }
        if (dontKnowButton != null) {
            dontKnowButton!!.setOnClickListener { v -> onDontKnowClicked(v) }
        }
        if (hurtedButton != null) {
            hurtedButton!!.setOnClickListener { v -> onHurtClicked(v) }
        }
        othersButton.setOnClickListener { v -> onOtherClicked(v) }
        backButton.setOnClickListener { v -> onBackClicked(v) }
        if (backButtonLandscape != null) {
            backButtonLandscape!!.setOnClickListener { v -> onBackLandscapeClicked(v) }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the landscape back button is optional, so every orientation other than landscape
        // shows the regular back button and hides the landscape one if it exists.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                if (backButtonLandscape != null) {
                    backButtonLandscape!!.visibility = View.VISIBLE
                }
                backButton.visibility = View.GONE
            }
            else -> {
                if (backButtonLandscape != null) {
                    backButtonLandscape!!.visibility = View.GONE
                }
                backButton.visibility = View.VISIBLE
            }
        }
    }
}
