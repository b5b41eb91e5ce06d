/*
 * Runs the onboarding screen where the user picks a main goal from a vertical list of six options.
 * initData restores a stored goal and builds the items, and initViews binds them to a RecyclerView
 * through GuideAdapter2 and enables the next button only while some item is flagged selected. A
 * pulsing arrow hints that more items lie below the screen until the user first scrolls; that
 * choice survives recreation through the saved instance state. Moving forward stores the goal,
 * logs the selected positions to analytics and opens GuideFocusActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import adapter.GuideAdapter2
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation.PulseAnimator
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.BaseActivity
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class GuideMainGoalActivity : BaseActivity() {

    /**
     * Returns the keys of items whose isSelected flag is set, in list order, or an empty list when
     * none is set; the next button's enabled state is derived from this.
     */
    private fun getSelectedGoals(): List<String> {
        val selected = ArrayList<String>()
        for (i in items.indices) {
            val item = items[i]
            if (item.isSelected) {
                selected.add(item.key)
            }
        }
        return items.filter { it.isSelected }.map { it.key }
    }

    /**
     * Marks each item whose key equals selectedGoal as selected and clears the flag on every other
     * item.
     */
    private fun syncSelection() {
        items.forEach { it.isSelected = selectedGoal == it.key }
    }

    /**
     * Runs after layout (it is posted from initViews), so the last visible position is known. With
     * six items and position 3 as the last visible one, 3 < 5 starts the pulse; if position 5 is
     * already visible, or the user scrolled before recreation, no arrow is shown.
     */
    private fun checkScrollPosition() {
        val lm = recyclerView?.layoutManager as? LinearLayoutManager ?: return
        val last = lm.findLastVisibleItemPosition()
        if (last < items.size - 1 && !hasScrolled) {
            animatorSet = PulseAnimator.startPulse(arrowTopImg, arrowTopImg1, arrowLayout)
            // Any later scroll change stops the hint through onScrolled.
            recyclerView?.
                setOnScrollChangeListener { _, _, scrollY, _, oldScrollY -> 
                    this.onScrolled()
                }
        }
    }

    /**
     * Can fire many times while scrolling; after the first call the arrow is already hidden and
     * the flag stays true.
     */
    private fun onScrolled() {
        hasScrolled = true
        animatorSet?.cancel()
        arrowLayout?.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun isBottomBarEnabled(): Boolean {
        return true
    }

    override fun getBottomButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getNextButtonTextId(): Int? {
        return R.string.rp_next
    }

    /**
     * Both forward paths differ only in the notification flag written to OnboardingPrefs; the goal
     * is saved and logged before navigation in each.
     */
    override fun onNextClicked() {
        super.onNextClicked()
        OnboardingPrefs.setNotificationsEnabled(false)
        saveAndLogGoals()
        navigateTo(GuideFocusActivity::class.java, null)
    }

    override fun onNextClickedWithFlag() {
        super.onNextClickedWithFlag()
        OnboardingPrefs.setNotificationsEnabled(true)
        saveAndLogGoals()
        navigateTo(GuideFocusActivity::class.java, null)
    }

    /**
     * Clears the stored goal, so going back and returning starts with nothing preselected.
     */
    override fun onBackClicked() {
        UserPreferences.setGoal(this, "")
    }

    override fun hasTopBar(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // Resets the guard set by onAutoAdvance, so coming back from the next screen lets
        // auto-advance fire again.
        isNavigating = false
    }

    override fun onSaveExtras(outState: Bundle) {}

    /**
     * When no avatar URL is stored, selectedGoal stays empty and each item's selected flag is just
     * the result of comparing its key with that empty string.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val storedUrl = UserPreferences.getAvatarUrl(this)
        if (!TextUtils.isEmpty(storedUrl)) {
            val parts = storedUrl.split(StringDecoder.decode("", ""))
            // The last stored part becomes the selected goal
            for (part in parts) { selectedGoal = part }
        }

        items = listOf(
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_lose_weight_selected,
                getString(R.string.lose_weight),
                selectedGoal == StringDecoder.decode("", ""),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_get_shaped_selected,
                getString(R.string.get_shaped),
                selectedGoal == StringDecoder.decode("", ""),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_keep_fit_selected,
                getString(R.string.keep_fit),
                selectedGoal == StringDecoder.decode("", ""),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_improve_flexbility_selected,
                getString(R.string.improve_flexibility),
                selectedGoal == StringDecoder.decode("", ""),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_improve_posture_selected,
                getString(R.string.improve_posture),
                selectedGoal == StringDecoder.decode("", ""),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_reduce_stress_selected,
                getString(R.string.reduce_stress),
                selectedGoal == StringDecoder.decode("", ""),
                alpha = 0.8f
            )
        )
        syncSelection()
    }

    /**
     * Must be built by initData before initViews reads it, or the lateinit access throws.
     */
    private lateinit var items: List<NewGuideItem>

    override fun initViews(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Restores whether the user has already scrolled, so the arrow hint is not shown again
            // after a configuration change.
            hasScrolled = savedInstanceState.getBoolean(stateKey)
        }
        val (bigTitle, midTitle, smallTitle) = Triple(1, 4, 1)
        setTitleBar(bigTitle, midTitle, smallTitle, 2, TextFormatter.toTitleCaseWords(resources.getString(R.string.goal)))

        titleTv = findViewById(R.id.title_tv)
        titleTv?.text = getString(R.string.whats_your_main_goal)
        subtitleTv = findViewById(R.id.subtitle_tv)
        subtitleTv?.text = getString(R.string.knowing_your_goals_gpt)

        arrowLayout = findViewById(R.id.arrow_layout)
        arrowTopImg = findViewById(R.id.arrow_top_img)
        arrowTopImg1 = findViewById(R.id.arrow_top_img1)

        // The top bar view is hidden here even though hasTopBar returns true.
        getTopBarView()?.visibility = View.GONE

        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        // Stops touches from being split across children, so two goal rows cannot be pressed at
        // the same time.
        recyclerView?.isMotionEventSplittingEnabled = false
        recyclerView?.addItemDecoration(GoalItemSpacing())

        adapter = GuideAdapter2(
            config = NormalItemConfig(
                titleSize = resources.getDimensionPixelSize(R.dimen.sp_20),
                itemHeight = resources.getDimensionPixelSize(R.dimen.dp_94)
            )
        )
        // Selection updates selectedGoal and stops the arrow hint. The button state is then read
        // back from the items' flags, not from selectedGoal.
        adapter.setSelectionListener(object : GuideAdapter2.SelectionListener {
            override fun onItemSelected(position: Int) {
                arrowLayout?.visibility = View.GONE
                PulseAnimator.stopPulse(animatorSet)
                val item = items[position]
                selectedGoal = item.key

                setNextButtonEnabled(getSelectedGoals().isNotEmpty())
            }

            // The isNavigating guard stops repeated auto-advance callbacks from opening the next
            // screen more than once.
            override fun onAutoAdvance() {
                if (isNavigating) return
                isNavigating = true
                onNextClicked()
            }
        })
        adapter.setItems(items)
        recyclerView?.adapter = adapter
        // Sets the initial button state from the restored selection; with nothing stored it is
        // normally disabled.
        setNextButtonEnabled(getSelectedGoals().isNotEmpty())
        recyclerView?.post {
            checkScrollPosition()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(stateKey, hasScrolled)
    }

    /**
     * The goal is saved even when no item is selected; analytics are sent only when at least one
     * item is flagged. Each selected index i adds i to goalCodes and i + 1 to goalIds, each
     * followed by the separator. For example, index 1 alone gives goalIds "2" and the event value
     * "goal_2".
     */
    private fun saveAndLogGoals() {
        UserPreferences.setGoal(this, selectedGoal)
        val goalCodes = StringBuilder()
        val goalIds = StringBuilder()
        for (i in items.indices) {
            if (items[i].isSelected) {
                goalCodes.append(i).append(StringDecoder.decode("", ""))
                goalIds.append(i + 1).append(StringDecoder.decode("", ""))
            }
        }
        if (goalCodes.isNotEmpty()) {
            // Drops the final character, which is the trailing separator appended after the last
            // selected index.
            goalCodes.deleteCharAt(goalCodes.length - 1)
            goalIds.deleteCharAt(goalIds.length - 1)
            AnalyticsLogger.logStringEvent(this,
                StringDecoder.decode("", ""),
                "goal_" + goalIds)
            AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), goalIds.toString())
        }
    }

    /**
     * Starts this screen from any activity with a slide-in-from-right transition. The transition
     * is applied right after startActivity so that it affects this launch.
     */
    companion object Launcher {
        fun launch(activity: Activity) {
            val intent = Intent(activity, GuideMainGoalActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
        }
    }

    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: GuideAdapter2
    private var animatorSet: AnimatorSet? = null
    private var hasScrolled = false
    private var isNavigating = false

    private var titleTv: TextView? = null
    private var subtitleTv: TextView? = null

    private var arrowLayout: FrameLayout? = null
    private var arrowTopImg: View? = null
    private var arrowTopImg1: View? = null

    /**
     * Bundle key under which hasScrolled is saved and restored.
     */
    private val stateKey = StringDecoder.decode("", "")

    /**
     * Empty means no goal has been restored or chosen yet.
     */
    private var selectedGoal: String = ""

    /**
     * Leaves every item's top offset at zero, for the first row and all the others alike.
     */
    class GoalItemSpacing : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            if (pos == 0) {
                outRect.top = 0
            } else {
                outRect.top = 0
            }
        }
    }

    override fun onDoubleOnclick(v: View) {}

    override fun bindSeekBarListener() {}
}
