/*
 * Shows the user's current training plan in a header and the other plans in a list, and lets a
 * long press on a listed plan switch to it. initViews binds every view that initData and
 * bindSelectedPlan later read, so it must run first. initData sets alignment, text sizes and the
 * list adapter, then calls loadData. loadData builds up to three plan cards off the main thread
 * and picks the selected one from the saved progress index. Back on the main thread it puts the
 * rest into the list and fills the header. Choosing a plan in the dialog saves the index, posts a
 * PlanChangeEvent, updates Prefs counters and closes the screen.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import com.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import app.adapter.PlanSelectAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseActivity
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import app.bmi.ChangePlanDialog
import display.ScreenUtils
import events.PlanChangeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import locale.LocaleHelper
import app.calendar.PlanItem
import screen.ScreenHelper
import app.settings.Prefs
import app.settings.WorkoutProgressUtils
import window.WindowHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2 as EventTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan
import java.util.concurrent.Executors

class PlanSelectActivity : BaseActivity() {

    companion object {
        /**
         * Opens this screen with a slide-in-from-right transition; finish() below plays the
         * mirrored slide so entering and leaving look paired.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, PlanSelectActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.td_slide_in_right,
                R.anim.td_slide_out_left
            )
        }
    }
    /**
     * All these views are bound in initViews; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentPlanLayout: View
    private lateinit var currentTitleView: TextView
    private lateinit var currentPlanIcon: ImageView
    private lateinit var totalDayView: TextView
    private lateinit var titleView: TextView
    private lateinit var progressLayout: View
    private lateinit var progressBar: ProgressBar
    private lateinit var progressTextView: TextView
    private lateinit var startLayout: View
    private lateinit var startTextView: TextView
    private lateinit var selectIcon: ImageView
    private lateinit var otherPlansView: RecyclerView
    private lateinit var otherTitleView: TextView
    private lateinit var titleGuideline: Guideline

    /**
     * Written from the Default dispatcher in loadData and read on the main thread in
     * bindSelectedPlan. It stays null if the card chosen by the saved index is null, and then the
     * header is left unfilled.
     */
    private var selectedPlan: PlanItem? = null
    /**
     * Holds every non-null card in level order 0, 1, 2, replaced in full on each load.
     */
    private val allPlans = mutableListOf<PlanItem>()
    /**
     * This same list instance becomes adapter.items in initData, so loadData mutates it in place
     * and must send matching notify calls.
     */
    private val otherPlans = mutableListOf<PlanItem>()
    /**
     * Gets its PlanItem binder in initData, which registers a PlanSelectAdapter built with the
     * computed title size.
     */
    private val adapter = MultiTypeAdapter()
    private val executor = Executors.newSingleThreadExecutor()

    // Shrinks the title text so the longest word of each level name fits left of the guideline
    private fun computeTitleTextSize(): Float {
        // The order here matters: index 0 is beginner, 1 intermediate and 2 advanced, and the
        // branches below pick entries by those positions.
        val parts = mutableListOf<String>()
        parts.add(pickLongestWord(getString(R.string.beginner)))
        parts.add(pickLongestWord(getString(R.string.intermediate)))
        parts.add(pickLongestWord(getString(R.string.advanced)))

        // The usable width is the screen width minus 20dp on each side; for example, a 1080px
        // screen with dp_20 at 60px leaves 960px.
        val leftPadding = resources.getDimension(R.dimen.dp_20)
        val screenWidth = ScreenUtils.getScreenWidthPx(this) - leftPadding * 2

        // For male users all three words share one limit of 61% of the usable width minus 20dp.
        // This matches the 0.61 guideline percent that bindSelectedPlan uses for every level in
        // that case.
        if (WorkoutProgressUtils.isMale(this)) {
            val maxTextWidth = (screenWidth * 0.61f) - resources.getDimension(R.dimen.dp_20)
            var largestWidth = titleView.paint.measureText(parts[0])
            for (i in 1 until parts.size) {
                val current = titleView.paint.measureText(parts[i])
                if (current > largestWidth) {
                    largestWidth = current
                }
            }
            // The text is scaled linearly because the widths were measured at the current paint
            // size. Example: a 500px limit and a 625px widest word give a factor of 0.8, so 60px
            // text becomes 48px.
            return if (largestWidth > maxTextWidth) {
                val unit = (maxTextWidth * 1F) / largestWidth
                titleView.textSize * unit
            } else {
                titleView.textSize
            }
        } else {
            // Otherwise beginner and advanced share a 55% limit and intermediate gets 67%,
            // mirroring the guideline percents bindSelectedPlan sets for levels 0/2 and 1.
            val widthLimit = (screenWidth * 0.55f) - resources.getDimension(R.dimen.dp_20)
            var beginnerWidth = titleView.paint.measureText(parts[0])
            val advancedWidth = titleView.paint.measureText(parts[2])
            if (advancedWidth > beginnerWidth) {
                beginnerWidth = advancedWidth
            }
            // From here on beginnerWidth holds a candidate text size in px, not a measured width.
            beginnerWidth = if (beginnerWidth > widthLimit) {
                val unit = (widthLimit * 1F) / beginnerWidth
                titleView.textSize * unit
            } else {
                titleView.textSize
            }

            val thirdLimit = (screenWidth * 0.67f) - resources.getDimension(R.dimen.dp_20)
            val mediumWidth = titleView.paint.measureText(parts[1])
            val adjustedThird = if (mediumWidth > thirdLimit) {
                val unit = (thirdLimit * 1F) / mediumWidth
                titleView.textSize * unit
            } else {
                titleView.textSize
            }
            // The smaller of the two candidate sizes is returned, so a single size keeps every
            // level title inside its own limit.
            return if (beginnerWidth > adjustedThird) {
                adjustedThird
            } else {
                beginnerWidth
            }
        }
    }

    /**
     * Splits on single spaces and starts from the plan string, so the result is never shorter than
     * that word. Length is counted in characters, not pixels, and ties keep the earlier word
     * because the comparison is strict.
     */
    private fun pickLongestWord(sentence: String): String {
        val words = sentence.split(" ")
        var longest = getString(R.string.plan)
        for (word in words) {
            if (word.length > longest.length) {
                longest = word
            }
        }
        return longest
    }

    private fun loadData() {
        // Card building runs on the Default dispatcher; any exception is only printed, which
        // leaves the header and list as they were.
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                // Levels 0, 1 and 2 are requested separately; a null card is simply left out of
                // cardList.
                val card1 = WorkoutCardHelper.getProgressCard(this@PlanSelectActivity, 0)
                val card2 = WorkoutCardHelper.getProgressCard(this@PlanSelectActivity, 1)
                val card3 = WorkoutCardHelper.getProgressCard(this@PlanSelectActivity, 2)

                val cardList = mutableListOf<PlanItem>()
                if (card1 != null) cardList.add(card1)
                if (card2 != null) cardList.add(card2)
                if (card3 != null) cardList.add(card3)

                val currentIndex = WorkoutProgressUtils.getSavedProgressIndex(this@PlanSelectActivity)
                // A saved index of 1 or 2 picks the matching card; any other value, including 0 or
                // an out-of-range number, falls back to card1.
                val selected = when (currentIndex) {
                    1 -> card2
                    2 -> card3
                    else -> card1
                }
                selectedPlan = selected

                // cardList holds no nulls, so when selected is null nothing is filtered out and
                // every card shows as an other plan.
                val otherList = cardList.filter { it != selected }

                // Switch to Main Thread for UI Update
                withContext(Dispatchers.Main) {
                    // Guard against finishing activity
                    if (!this@PlanSelectActivity.isFinishing && !this@PlanSelectActivity.isDestroyed) {
                        // This block runs on the main thread and only when the activity is still
                        // alive, so views and the adapter's list are touched from one thread.
                        allPlans.clear()
                        allPlans.addAll(cardList)

                        try {
                            // The old items are removed and the new ones inserted as two separate
                            // ranges so the notifications line up with the list changes. If either
                            // call throws, the catch rebuilds the list and falls back to a full
                            // refresh.
                            val oldSize = otherPlans.size
                            otherPlans.clear()
                            if (oldSize > 0) {
                                adapter.notifyItemRangeRemoved(0, oldSize)
                            }
                            otherPlans.addAll(otherList)
                            if (otherList.isNotEmpty()) {
                                adapter.notifyItemRangeInserted(0, otherList.size)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Fallback
                            otherPlans.clear()
                            otherPlans.addAll(otherList)
                            adapter.notifyDataSetChanged()
                        }

                        // The header is filled after the list so it reads the selectedPlan set
                        // above in this same load.
                        bindSelectedPlan()
                    }
                }
            } catch (e: Exception) {
                 e.printStackTrace()
            }
        }
    }

    /**
     * Scales text only on screens narrower than 340dp, by width/375. For example, at 320dp the
     * ratio is about 0.853, so an sp_20 size shrinks to roughly 85% of its pixel value.
     */
    private fun adjustTextSizes() {
        val screenWidthDp = ScreenUtils.getScreenWidthDp(this)
        if (screenWidthDp < 340) {
            val ratio = (screenWidthDp / 375F)
            currentTitleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.sp_20) * ratio
            )
            otherTitleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.sp_20) * ratio
            )
            totalDayView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.sp_14) * ratio
            )
            progressTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.sp_14) * ratio
            )
        }
    }

    private fun bindSelectedPlan() {
        // This check is repeated here because the method reads views and resources that are unsafe
        // to touch once the activity is finishing.
        if (isFinishing || isDestroyed) return

        val plan = selectedPlan ?: return
        currentPlanIcon.setImageResource(WorkoutCardHelper.getLevelImageRes(this, plan.level))
        titleView.text = plan.title
        totalDayView.text = getString(R.string.achievement_combo, plan.total.toString())
        
        // Float division truncated to a whole percent: 7 completed of 21 gives 33.33, which
        // becomes 33.
        val percent =
            (plan.completed * 1F / plan.total * 100).toInt()
        progressBar.progress = percent

        // The colour and font spans below cover only the completed count's digits at the start, so
        // "12/..." styles two characters and "7/..." styles one.
        val progressString =
            plan.completed.toString() + "/" + getString(R.string.achievement_combo, plan.total.toString())
        val spannableTitle = SpannableString(progressString)
        val coloredLength = plan.completed.toString().length
        spannableTitle.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)),
            0,
            coloredLength,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        // getFont can return null, so the typeface span is applied only when the font loads; the
        // colour span is always applied.
        val itemTypeface = ResourcesCompat.getFont(this, R.font.asap_semi_bold)
        itemTypeface?.let {
            spannableTitle.setSpan(
                CustomTypefaceSpan("", it),
                0,
                coloredLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        progressTextView.text = spannableTitle
        // The header's check icon is shown as selected and made non-clickable, which marks the
        // shown plan as the current one.
        selectIcon.isClickable = false
        selectIcon.isSelected = true

        // The guideline percent per level and gender must match the width limits used in
        // computeTitleTextSize, or the scaled title could overflow the guideline.
        val params = titleGuideline.layoutParams as ConstraintLayout.LayoutParams
        when (plan.level) {
            1 -> {
                if (WorkoutProgressUtils.isMale(this)) {
                    params.guidePercent = 0.61f
                } else {
                    params.guidePercent = 0.67f
                }
                totalDayView.setBackgroundResource(R.drawable.bg_day_intermediate)
            }

            2 -> {
                if (WorkoutProgressUtils.isMale(this)) {
                    params.guidePercent = 0.61f
                } else {
                    params.guidePercent = 0.55f
                }
                totalDayView.setBackgroundResource(R.drawable.bg_day_advanced)
            }

            else -> {
                if (WorkoutProgressUtils.isMale(this)) {
                    params.guidePercent = 0.61f
                } else {
                    params.guidePercent = 0.55f
                }
                totalDayView.setBackgroundResource(R.drawable.bg_day_beginner)
            }
        }

        // The params are reassigned rather than only mutated, because setLayoutParams is what
        // requests a new layout.
        titleGuideline.layoutParams = params
    }

    /**
     * The window and screen helpers are applied before any view lookup.
     */
    override fun initViews() {
        WindowHelper.apply(this)
        ScreenHelper.apply(this)

        currentPlanLayout = findViewById(R.id.ly_current_plan)
        currentTitleView = findViewById(R.id.tv_current_title)
        currentPlanIcon = findViewById(R.id.iv_current_plan)
        
        totalDayView = findViewById(R.id.tv_total_day)
        titleView = findViewById(R.id.tv_title)
        
        progressLayout = findViewById(R.id.progress_layout)
        progressBar = findViewById(R.id.progress_bar)
        progressTextView = findViewById(R.id.tv_progress)
        
        startLayout = findViewById(R.id.ll_start)
        startTextView = findViewById(R.id.tv_start)
        selectIcon = findViewById(R.id.iv_select)
        
        otherPlansView = findViewById(R.id.ry_other_plans)
        otherTitleView = findViewById(R.id.tv_other_title)
        titleGuideline = findViewById(R.id.title_guideline)
    }

    override fun getLayoutId(): Int = R.layout.activity_plan_select

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun initData() {
        progressLayout.visibility = View.VISIBLE
        currentTitleView.text =
            TextFormatter.toTitleCase(getString(R.string.current_plan_gpt))
        // Aligns all three titles to the end in right-to-left locales and to the start otherwise.
        if (LocaleHelper.isRtl(this)) {
            currentTitleView.gravity = Gravity.END
            otherTitleView.gravity = Gravity.END
            titleView.gravity = Gravity.END
        } else {
            currentTitleView.gravity = Gravity.START
            otherTitleView.gravity = Gravity.START
            titleView.gravity = Gravity.START
        }
        otherPlansView.layoutManager = LinearLayoutManager(this)
        // Adds 16dp below every list item, including the last one.
        otherPlansView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val padding16 = resources.getDimensionPixelSize(R.dimen.dp_16)
                outRect.bottom = padding16
            }
        })

        adjustTextSizes()
        // The size is computed once, after adjustTextSizes, and passed to PlanSelectAdapter so
        // list titles use the same size as the header title.
        val computedSize = computeTitleTextSize()
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, computedSize)

        adapter.register(
            PlanItem::class.java,
            PlanSelectAdapter(
                computedSize,
                object : RecyclerItemListener<PlanItem> {
                    override fun onItemClick(data: PlanItem, position: Int, view: View) {
                    }

                    // A long press opens ChangePlanDialog for the pressed plan; the chosen index
                    // arrives in onSelected.
                    override fun onItemLongClick(data: PlanItem, position: Int) {
                        ChangePlanDialog.Companion.create(
                            this@PlanSelectActivity,
                            data,
                            object : ChangePlanDialog.SelectionCallback {
                                override fun onSelected(index: Int) {
                                    // The chosen index is saved before the event is posted, so any
                                    // subscriber to the default EventBus that reads progress sees
                                    // the new plan.
                                    WorkoutProgressUtils.saveProgressCount(this@PlanSelectActivity, index)
                                    EventBus.getDefault().post(PlanChangeEvent())
                                    // This counter drives the logging below: when it is zero or
                                    // negative the two events are logged, and then it is stored
                                    // incremented by one.
                                    var dialogCount = Prefs.getInt(
                                        this@PlanSelectActivity,
                                        StringDecoder.decode("", ""),
                                        0
                                    )
                                    if (dialogCount <= 0) {
                                        EventTracker.logEvent(
                                            StringDecoder.decode("", "")
                                        )
                                        EventTracker.logUserEvent(
                                            StringDecoder.decode("", "")
                                        )
                                    }
                                    Prefs.putInt(
                                        this@PlanSelectActivity,
                                        StringDecoder.decode("", ""),
                                        ++dialogCount
                                    )
                                    // Writes 0 under the key returned by this second decode call,
                                    // after the incremented counter was stored.
                                    dialogCount = 0
                                    Prefs.putInt(
                                        this@PlanSelectActivity,
                                        StringDecoder.decode("", ""),
                                        dialogCount
                                    )
                                    // Closing the screen here returns the user with the reverse
                                    // slide defined in finish().
                                    finish()
                                }
                            }).show()
                    }
                })
        )
        // The adapter's items are set to the still-empty otherPlans before loadData, so the range
        // notifications in loadData apply to this list.
        adapter.items = otherPlans
        otherPlansView.adapter = adapter
        // loadData is called last because its main-thread part needs the adapter registered and
        // the views bound.
        loadData()
    }

    override fun initListeners() {
        // Clearing the outline provider removes the toolbar's elevation shadow.
        findViewById<View>(R.id.toolbar_layout).outlineProvider = null
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val titleTv = findViewById<TextView>(R.id.title_tv)
        titleTv.let {
            it.text = TextFormatter.toTitleCase(getString(R.string.select_training_plan))
            it.isSelected = true
            it.isSelected = true
            it.requestFocus()
            // Uses the same 340dp threshold and width/375 ratio as adjustTextSizes, so the toolbar
            // title shrinks with the other titles.
            val screenWidthDp = ScreenUtils.getScreenWidthDp(this)
            if (screenWidthDp < 340) {
                val ratio = (screenWidthDp / 375F)
                it.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.sp_20) * ratio
                )
            }
        }
    }

    override fun finish() {
        // Overridden so that every exit path (back icon, home item, plan choice) plays the slide
        // that mirrors start().
        super.finish()
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shuts the executor down only if it is not already shut down.
        if (!executor.isShutdown) {
            executor.shutdown()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home item closes the screen the same way the back icon does.
            android.R.id.home -> {
                finish()
            }
        }
        // The superclass result is returned even after finish() has run for the home item.
        return super.onOptionsItemSelected(item)
    }
}
