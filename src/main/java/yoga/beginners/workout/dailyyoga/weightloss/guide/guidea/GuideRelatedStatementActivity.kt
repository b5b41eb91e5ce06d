/*
 * Shows one step of a four-step yes/no statement questionnaire, where each step is a new instance
 * of this same activity started by launch with a step number in the intent. The step number picks
 * the statement text, the images, the guideline positions and the analytics key, and it picks
 * where a tap leads: the next step, or GuideLikeYouActivity after step 4. Answers live in a map
 * keyed by step number. The map is seeded from the string kept in UserPreferences and written back
 * in full after each tap, so answers carry across the separate instances. The answer buttons start
 * disabled and a delayed main-thread Handler message turns them back on after 300 ms.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import analytics.EventLogger
import base.BaseActivity
import app.common.StringDecoder
import locale.LocaleHelper
import display.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.ShadowConstraintLayout

class GuideRelatedStatementActivity : BaseActivity() {
    // Re-enables the answer buttons once the delayed message arrives
    private val handler: Handler = Handler(Looper.getMainLooper(), Handler.Callback { msg: Message ->
        if (msg.what == clickableWhat) {
            noBgView?.isClickable = true
            yesBgView?.isClickable = true
        }
        // Returning false lets the Handler go on to its own handleMessage, which is empty for a
        // plain Handler, so nothing else happens.
        false
    })
    /**
     * The same code is sent at the end of initViews and checked in the handler callback. The
     * lambda reads it only when a message arrives, after construction, so declaring it below the
     * handler is fine.
     */
    private val clickableWhat = 1

    /**
     * Expected to be 1 to 4. Any other value falls to the else key in getStepKey, leaves the XML
     * layout untouched in applyStepLayout, and makes a tap record and navigate nothing.
     */
    private var step = 1

    /**
     * Maps step number to the yes/no answer. Entries for other steps come from loadAnswers, so a
     * write-back keeps answers given on earlier screens.
     */
    private val answers: HashMap<Int, Boolean> = HashMap<Int, Boolean>()

    private var titleTv: TextView? = null
    private var statementTv: TextView? = null
    private var yesBgView: ShadowConstraintLayout? = null
    private var noBgView: ShadowConstraintLayout? = null
    private var popLayout: View? = null
    private var popImage: ImageView? = null
    private var statementCardView: ImageView? = null
    private var startGuideline: Guideline? = null
    private var topGuideline: Guideline? = null

    private var endGuideline: Guideline? = null
    private var space: Space? = null

    override fun isTransparentBar(): Boolean {
        return true
    }

    override fun getNextViewId(): Int? {
        return R.id.next_tv
    }

    override fun getNextTextId(): Int? {
        return R.string.rp_next
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_related_statement
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun onSaveState(outState: Bundle) {
    }

    override fun readIntent(savedInstanceState: Bundle?) {
        // A missing extra starts at step 1.
        step = intent.getIntExtra(EXTRA_STEP, 1)
    }

    override fun setupListeners() {
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen from a later step logs another show
        // event for the same key.
        EventLogger.logEvent(this, getTrackPageName(), "show_" + getStepKey())
        AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "show_" + getStepKey())
        AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""), getStepKey())
        EventLogger2.logGroupTwo("pageShow_" + getStepKey())
        EventLogger2.logGroupOne("pageShow_" + getStepKey())
    }

    override fun isHideToolbar(): Boolean {
        return true
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Loaded before any tap so recordAnswer can persist the merged map instead of only this
        // step's answer.
        val saved = loadAnswers()
        answers.putAll(saved)

        titleTv = findViewById<TextView?>(R.id.title_tv)
        statementTv = findViewById<TextView?>(R.id.statement_tv)
        yesBgView = findViewById<ShadowConstraintLayout?>(R.id.yes_bg_iv)
        noBgView = findViewById<ShadowConstraintLayout?>(R.id.no_bg_iv)
        popLayout = findViewById<View?>(R.id.pop_layout)
        popImage = findViewById<ImageView?>(R.id.pop_iv)
        startGuideline = findViewById<Guideline?>(R.id.start_guideline)
        topGuideline = findViewById<Guideline?>(R.id.top_guideline)
        endGuideline = findViewById<Guideline?>(R.id.end_guideline)
        statementCardView = findViewById<ImageView?>(R.id.statement_card_view)
        space = findViewById<Space?>(R.id.space3)

        // Offsets the step into the overall progress, so step 1 shows as 7 and step 4 as 10,
        // against the 13 passed to setupProgress.
        val num = step + 6
        val string: String = resources.getString(R.string.fitness_assessment)
        setupProgress(4, 4, num, 13, TextFormatter.toTitleCaseWords(string))

        // Mirror the yes/no buttons for right-to-left layouts
        if (LocaleHelper.isRtl(this)) {
            // For right-to-left locales, no is pinned to the parent's end and starts after yes,
            // and yes is pinned to the parent's start and ends at no. 0 is the parent id and -1
            // clears a constraint. Each params object is set back so the view lays out again.
            val params = noBgView?.layoutParams as ConstraintLayout.LayoutParams?
            params?.endToEnd = 0
            params?.startToStart = -1
            params?.startToEnd = R.id.yes_bg_iv
            params?.endToStart = -1
            noBgView?.setLayoutParams(params)
            val params2 = yesBgView?.layoutParams as ConstraintLayout.LayoutParams?
            params2?.startToStart = 0
            params2?.endToEnd = -1
            params2?.startToEnd = -1
            params2?.endToStart = R.id.no_bg_iv
            yesBgView?.setLayoutParams(params2)

        }
        titleTv?.text = getString(R.string.relate_title_gpt)
        applyStepLayout()

        yesBgView?.setOnClickListener { recordAnswer(true) }
        noBgView?.setOnClickListener { recordAnswer(false) }

        // This must come after setOnClickListener, because registering a click listener makes a
        // view clickable again. Taps in the first 300 ms are ignored until the handler message
        // re-enables both buttons.
        yesBgView?.setClickable(false)
        noBgView?.setClickable(false)
        handler.sendEmptyMessageDelayed(clickableWhat, 300)

        // Compact the layout on small screens
        val screenHeight = ScreenUtils.getScreenHeight(this)
        // At or below 480, as reported by ScreenUtils, the spacer shrinks to 1 dp and both buttons
        // to 60 dp high.
        if (screenHeight <= 480) {
            val size = resources.getDimensionPixelOffset(R.dimen.dp_1)
            val params: ConstraintLayout.LayoutParams? = space?.getLayoutParams() as ConstraintLayout.LayoutParams?
            params?.height = size
            space?.setLayoutParams(params)

            val diffSize = resources.getDimensionPixelOffset(R.dimen.dp_60)
            val noParams: ConstraintLayout.LayoutParams? = noBgView?.getLayoutParams() as ConstraintLayout.LayoutParams?
            noParams?.height = diffSize
            noBgView?.setLayoutParams(noParams)

            val yesParams: ConstraintLayout.LayoutParams? = yesBgView?.getLayoutParams() as ConstraintLayout.LayoutParams?
            yesParams?.height = diffSize
            yesBgView?.setLayoutParams(yesParams)

        }

    }

    /**
     * Only steps 1 to 3 have their own branch; step 4 and any other value share the else key.
     */
    private fun getStepKey(): String {
        return when (step) {
            1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            3 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Parses the saved answer string back into a map. An empty or missing string gives an empty
     * map. Otherwise the regex strips characters, the text is split into entries, and each entry
     * is split into a key and a value. toInt throws on a non-numeric key, p[1] throws when an
     * entry has no separator, and toBoolean turns any value other than "true", in any case, into
     * false. A repeated key keeps its last value in toMap. The separators here must match the
     * joinToString in recordAnswer, which writes each entry as key=value text.
     */
    private fun loadAnswers(): Map<Int, Boolean> {
        val statement: String? = UserPreferences.getSavedString(this)
        if (!TextUtils.isEmpty(statement)) {
            val pairs = Regex(StringDecoder.decode("", "")).replace(statement!!, "")
                .split(StringDecoder.decode("", ""))
            val pair =
                pairs.map { p: String -> p.split(StringDecoder.decode("", "")) }
                    .map { p: List<String> ->
                        Pair(
                            p.get(
                                0
                            ).toInt(), p[1].toBoolean()
                        )
                    }
            return pair.toMap()
        }
        return emptyMap()
    }


    /**
     * Safe casts give null params when a view is missing or not in a ConstraintLayout, and every
     * later write is null-safe. Guide percents are fractions of the parent, so 0.08f puts the
     * start guideline 8% in. Negative margins let the pop layout reach past its constraints.
     */
    private fun applyStepLayout() {
        val popParams = popLayout?.layoutParams as? ConstraintLayout.LayoutParams
        val topParams = topGuideline?.layoutParams as? ConstraintLayout.LayoutParams
        val startParams = startGuideline?.layoutParams as? ConstraintLayout.LayoutParams
        val endParams = endGuideline?.layoutParams as? ConstraintLayout.LayoutParams
        val statementParams = statementTv?.layoutParams as? ConstraintLayout.LayoutParams

        when (step) {
            1 -> {
                popParams?.topMargin = resources.getDimensionPixelSize(R.dimen.dp_4)
                popParams?.setMarginStart(-resources.getDimensionPixelSize(R.dimen.dp_12))
                popParams?.setMarginEnd(-resources.getDimensionPixelSize(R.dimen.dp_16))
                topParams?.guidePercent = 0.22f
                startParams?.guidePercent = 0.08f
                endParams?.guidePercent = 0.95f
                statementParams?.matchConstraintPercentWidth = 0.4f
                popImage?.setImageResource(R.drawable.bg_related_1)
                statementCardView?.setImageResource(R.drawable.img_related_1)
                statementTv?.text = getString(R.string.new_guide_related_statement_1_gpt)
            }

            2 -> {
                popParams?.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_9)
                popParams?.setMarginStart(-resources.getDimensionPixelSize(R.dimen.dp_11))
                popParams?.setMarginEnd(-resources.getDimensionPixelSize(R.dimen.dp_8))
                topParams?.guidePercent = 0.22f
                startParams?.guidePercent = 0.035f
                endParams?.guidePercent = 0.95f
                statementParams?.matchConstraintPercentWidth = 0.44f
                popImage?.setImageResource(R.drawable.bg_related_2)
                statementCardView?.setImageResource(R.drawable.img_related_2)
                statementTv?.text = getString(R.string.new_guide_related_statement_2_gpt)
            }

            3 -> {
                popParams?.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_5)
                popParams?.setMarginStart(-resources.getDimensionPixelSize(R.dimen.dp_11))
                popParams?.setMarginEnd(-resources.getDimensionPixelSize(R.dimen.dp_15))
                topParams?.guidePercent = 0.19f
                startParams?.guidePercent = 0.06f
                endParams?.guidePercent = 0.96f
                statementParams?.matchConstraintPercentWidth = 0.46f
                popImage?.setImageResource(R.drawable.bg_related_3)
                statementCardView?.setImageResource(R.drawable.img_related_3)
                statementTv?.text = getString(R.string.new_guide_related_statement_3_gpt)
            }

            4 -> {
                popParams?.topMargin = -resources.getDimensionPixelSize(R.dimen.dp_7)
                popParams?.setMarginStart(-resources.getDimensionPixelSize(R.dimen.dp_15))
                popParams?.setMarginEnd(-resources.getDimensionPixelSize(R.dimen.dp_18))
                topParams?.guidePercent = 0.15f
                // Four languages compared through decoded strings get the tighter top guideline
                // and a narrower start/end span; every other language gets the 0.15/0.075/0.973
                // set.
                val language = LocaleHelper.getLocale().getLanguage()
                if (language != StringDecoder.decode("", "") && language != StringDecoder.decode("", "") && language != StringDecoder.decode(
                        "",
                        ""
                    ) && language != StringDecoder.decode("", "")
                ) {
                    topParams?.guidePercent = 0.15f
                    startParams?.guidePercent = 0.075f
                    endParams?.guidePercent = 0.973f
                } else {
                    topParams?.guidePercent = 0.12f
                    startParams?.guidePercent = 0.082f
                    endParams?.guidePercent = 0.966f
                }
                statementParams?.matchConstraintPercentWidth = 0.49f
                popImage?.setImageResource(R.drawable.bg_related_4)
                statementCardView?.setImageResource(R.drawable.img_related_4)
                statementTv?.text = getString(R.string.new_guide_related_statement_4_gpt)
            }
        }
        // The mutated params are set back on every view, even when step matched no branch, so the
        // views lay out again.
        popLayout?.setLayoutParams(popParams)
        topGuideline?.setLayoutParams(topParams)
        startGuideline?.setLayoutParams(startParams)
        endGuideline?.setLayoutParams(endParams)
        statementTv?.setLayoutParams(statementParams)
    }

    override fun onDoubleOnclick(view: View) {

    }

    /**
     * Every tap vibrates and logs a next (yes) or skip (no) event before the isNavigating guard,
     * so repeated taps can log more than once. Only the first tap stores the answer and navigates.
     * Steps 1 to 3 launch the next step on top of this one, and step 4 goes to
     * GuideLikeYouActivity. The whole map is then saved; for example, {1=true, 2=false} is joined
     * into one string for loadAnswers to read.
     */
    fun recordAnswer(yes: Boolean) {
        VibrateHelper.vibrate(this)

        if (yes) {
            val k = getStepKey()
            EventLogger.logEvent(this, getTrackPageName(), "next_" + k)
            AnalyticsLogger.logStringEvent(
                this,
                StringDecoder.decode("", ""),
                "next_" + k
            )
            AnalyticsTracker.logEventWithValue(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                k
            )
        } else {
            val k = getStepKey()
            EventLogger.logEvent(this, getTrackPageName(), "skip_" + k)
            AnalyticsLogger.logStringEvent(
                this,
                StringDecoder.decode("", ""),
                "skip_" + k
            )
            AnalyticsTracker.logEventWithValue(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                k
            )
        }
        if (isNavigating()) return
        setNavigating(true)

        when (step) {
            1 -> {
                answers.put(1, yes)
                launch(this, 2)
            }

            2 -> {
                answers.put(2, yes)
                launch(this, 3)
            }

            3 -> {
                answers.put(3, yes)
                launch(this, 4)
            }

            4 -> {
                answers.put(4, yes)
                goToNext()
            }
        }
        UserPreferences.setStatement(
            this,
            answers.entries.joinToString(StringDecoder.decode("", "")))
    }

    /**
     * Guarded like recordAnswer, so only the first back press logs the back events for this step.
     */
    override fun onBackClick() {
        if (isNavigating()) return
        setNavigating(true)
        val k = getStepKey()
        EventLogger.logEvent(this, getTrackPageName(), "back_" + k)
        AnalyticsLogger.logStringEvent(
            this,
            StringDecoder.decode("", ""),
            "back_" + k
        )
        AnalyticsTracker.logEventWithValue(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            k
        )
        EventLogger2.logGroupTwo("pageBack_" + k)
        EventLogger2.logGroupOne("pageBack_" + k)

    }

    /**
     * The base step runs first, then GuideLikeYouActivity opens with no extras.
     */
    override fun goToNext() {
        super.goToNext()
        openActivity(GuideLikeYouActivity::class.java, null)
    }

    /**
     * Records false for the current step and moves to the same screen a no answer would.
     */
    override fun onSkip() {
        VibrateHelper.vibrate(this)

        when (step) {
            1 -> {
                answers.put(1, false)
                launch(this, 2)
            }

            2 -> {
                answers.put(2, false)
                launch(this, 3)
            }

            3 -> {
                answers.put(3, false)
                launch(this, 4)
            }

            4 -> {
                answers.put(4, false)
                goToNext()
            }
        }

        val currentStepName: String = getStepKey()
        // The skip events are sent only when the step key is non-empty, and they are logged after
        // navigation has already started.
        if (!TextUtils.isEmpty(currentStepName)) {
            EventLogger.logEvent(
                this,
                getTrackPageName(),
                "skip_" + currentStepName
            )
            AnalyticsLogger.logStringEvent(
                this,
                StringDecoder.decode("", ""),
                "skip_" + currentStepName
            )

            AnalyticsTracker.logEventWithValue(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                currentStepName
            )
        }
    }

    companion object {
        /**
         * Shared by launch, which writes the step, and readIntent, which reads it.
         */
        private val EXTRA_STEP = StringDecoder.decode("", "")

        /**
         * Starts a new instance for the given step with a right-to-left slide. The caller is not
         * finished, so earlier steps stay on the back stack.
         */
        fun launch(activity: Activity, step: Int) {
            val intent = Intent(activity, GuideRelatedStatementActivity::class.java)
            intent.putExtra(EXTRA_STEP, step)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.td_slide_in_right,
                R.anim.td_slide_out_left
            )
        }
    }
}
