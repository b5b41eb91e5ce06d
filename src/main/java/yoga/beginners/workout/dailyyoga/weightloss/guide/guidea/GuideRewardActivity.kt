/*
 * Shows the onboarding question on which rewards the user wants, as a multi-choice list of five
 * fixed options, and saves the answer before moving on to GuideReachingGoalActivity. initData
 * loads earlier choices from UserPreferences or the saved instance state and marks the matching
 * items. initViews then hands those items to GuideAdapter2. The adapter's selection callbacks keep
 * selectedTitles in step with each item's isSelected flag and turn the next button on or off. Both
 * next and skip write the selection to preferences and analytics, and they differ only in the
 * coach-mode flag.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import adapter.GuideAdapter2
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class GuideRewardActivity : BaseActivity() {
    /**
     * Bundle key under which selectedTitles survives recreation. onSaveInstanceState writes it and
     * initData reads it back.
     */
    private val stateKey = StringDecoder.decode("", "")

    private var titleTextView: TextView? = null

    private var subtitleTextView: TextView? = null

    private var recyclerView: RecyclerView? = null

    private lateinit var adapter: GuideAdapter2
    /**
     * Holds item keys, not display titles, because every add, remove and contains check uses
     * item.key.
     */
    private var selectedTitles: MutableList<String> = mutableListOf()
    private lateinit var rewardItems: List<NewGuideItem>

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun getAnalyticsName(): String {
        return StringDecoder.decode("", "")
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getNextButtonTextRes(): Int? {
        return R.string.rp_next
    }

    override fun shouldShowToolbar(): Boolean = true

    override fun shouldShowBack(): Boolean = true

    /**
     * Overwrites the stored reward choice when the user leaves backwards, so no earlier answer
     * stays saved.
     */
    override fun onBackAction() {
        UserPreferences.setRewardWay(this, "")
    }

    override fun initData(savedInstanceState: Bundle?) {
        val stored = UserPreferences.getGoalText(this)
        if (stored.isNotEmpty()) {
            // The stored string is split on the same decoded separator style that
            // saveRewardSelection uses when joining keys.
            selectedTitles = stored.split(StringDecoder.decode("", "")).toMutableList()
        }
        // State saved for recreation replaces whatever came from preferences, so choices made
        // before a rotation win over stored ones.
        if (savedInstanceState != null) {
            val restored = savedInstanceState.getStringArrayList(stateKey)
            if (restored != null) {
                selectedTitles.clear()
                selectedTitles.addAll(restored)
            }
        }
        // The list order sets the 1-based numbers reported to analytics: ic_reward_1 is number 1
        // and something_else is number 5.
        rewardItems = listOf(
            NewGuideItem(
                StringDecoder.decode("", ""),
                imgRes = R.drawable.ic_reward_1,
                title = getString(R.string.buying_new_clothes_gpt),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                imgRes = R.drawable.ic_reward_2,
                title = getString(R.string.going_on_vacation_gpt),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                imgRes = R.drawable.ic_reward_3,
                title = getString(R.string.share_on_social_media),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode(
                    "",
                    ""
                ), imgRes = R.drawable.ic_reward_4,
                title = getString(R.string.take_photos_gpt),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode(
                    "",
                    ""
                ), imgRes = R.drawable.ic_reward_5,
                title = getString(R.string.something_else),
                alpha = 0.8f
            )
        )
        // Needs both rewardItems and selectedTitles to be set first, so it must stay after the
        // list is built.
        syncItemSelection()
    }

    /**
     * Marks an item as selected only if its key is in selectedTitles. Keys not in the list are
     * ignored.
     */
    private fun syncItemSelection() {
        rewardItems.forEach { item ->
            item.isSelected = selectedTitles.contains(item.key)
        }
    }

    /**
     * Reads the live isSelected flags on the items rather than selectedTitles, and returns the
     * keys in list order, not in the order they were tapped.
     */
    private fun collectSelectedTitles(): List<String> {
        val selected = mutableListOf<String>()
        for (i in rewardItems.indices) {
            val item = rewardItems[i]
            if (item.isSelected) {
                selected.add(item.key)
            }
        }
        return rewardItems.filter { it.isSelected }.map { it.key }
    }

    private fun saveRewardSelection() {
        UserPreferences.setRewardWay(this, collectSelectedTitles().joinToString(StringDecoder.decode("", "")))
        // Builds the 1-based positions of the selected items, each followed by a separator. With
        // the first and third items selected it holds 1, separator, 3, separator.
        val selectedIndices = StringBuilder()
        rewardItems.forEachIndexed { index, item ->
            if (item.isSelected) {
                selectedIndices.append(index + 1).append(StringDecoder.decode("", ""))
            }
        }
        // With nothing selected, no event or user property is sent, though the empty joined string
        // is still saved above.
        if (selectedIndices.isNotEmpty()) {
            // Drop the trailing separator
            selectedIndices.deleteCharAt(selectedIndices.length - 1)
            AnalyticsLogger.logStringEvent(
                this,
                StringDecoder.decode("", ""),
                "reward_$selectedIndices"
            )
            AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), selectedIndices.toString())
        }
    }

    override fun onReady() {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into a new ArrayList because putStringArrayList takes an ArrayList and
        // selectedTitles is typed as MutableList.
        outState.putStringArrayList(stateKey, ArrayList(selectedTitles))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val title = resources.getString(R.string.fitness_assessment)
        setToolbarTitle(4, 4, 11, 13, TextFormatter.toTitleCaseWords(title))
        titleTextView = findViewById(R.id.title_tv)
        titleTextView?.text  = getString(R.string.ask_reward_gpt)
        subtitleTextView = findViewById(R.id.subtitle_tv)
        subtitleTextView?.isVisible = false
        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        val itemSpacing = resources.getDimensionPixelSize(R.dimen.sp_20)
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.dp_94)
        // Item height comes from the dp_94 dimension and title text size from sp_20, whatever the
        // local names say.
        val itemConfig = NormalItemConfig(
            showChoice = true,
            itemHeight = horizontalPadding,
            titleSize = itemSpacing
        )
        adapter = GuideAdapter2(
            multiChoice = true,
            config = itemConfig
        )
        adapter.setOnSelectionListener(object : GuideAdapter2.SelectionListener {
            override fun onItemSelected(position: Int) {
                // Mirrors the item's current isSelected flag into selectedTitles, then enables
                // next only while at least one item is flagged.
                val item = rewardItems[position] ?: return
                if (item.isSelected) {
                    selectedTitles.add(item.key)
                } else {
                    selectedTitles.remove(item.key)
                }
                setNextButtonEnabled(collectSelectedTitles().isNotEmpty())
            }

            override fun onSelectionCleared() {
            }
        })
        recyclerView?.addItemDecoration(ItemOffsetDecoration())
        adapter.setData(rewardItems)
        recyclerView?.adapter = adapter
        // Sets the starting state of the next button from the restored selection, so a restored
        // answer can move on without a new tap.
        setNextButtonEnabled(hasSelection())
    }

    override fun onDoubleOnclick(view: View) {}

    override fun saveExtraState(outState: Bundle) {
    }

    /**
     * Records that coach mode is off before saving, then opens the next guide screen.
     */
    override fun onNextPressed() {
        super.onNextPressed()
        OnboardingPrefs.isCoachMode = false
        saveRewardSelection()
        openActivity(GuideReachingGoalActivity::class.java, null)
    }

    fun hasSelection(): Boolean = selectedTitles.isNotEmpty()

    /**
     * Same path as next, except that coach mode is set on.
     */
    override fun onSkipPressed() {
        super.onSkipPressed()
        OnboardingPrefs.isCoachMode = true
        saveRewardSelection()
        openActivity(GuideReachingGoalActivity::class.java, null)
    }

    class ItemOffsetDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every item, including position 0, gets a top offset of zero.
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.top = 0
            } else {
                outRect.top = 0
            }
        }
    }

    companion object

}
