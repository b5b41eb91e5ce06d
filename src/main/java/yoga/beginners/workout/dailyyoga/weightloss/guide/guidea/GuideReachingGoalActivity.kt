/*
 * Runs one onboarding screen where the user picks any number of feelings about reaching their goal
 * from a fixed list of six. The picked keys are kept in selectedKeys: they are first loaded from
 * the stored preference string and replaced by the instance-state list if one exists. They are
 * copied into each item's isSelected flag and updated as rows are tapped. Next and skip both save
 * the selection, log the chosen 1-based positions to analytics and open GuideChangeLooksActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import adapter.GuideAdapter2
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.BaseActivity
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.toTitleCaseWords

/**
 * Screen flow, layout and the next button come from BaseActivity hooks; this class supplies data
 * and reacts to them.
 */
class GuideReachingGoalActivity : BaseActivity() {
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: GuideAdapter2
    private lateinit var items: List<NewGuideItem>
    /**
     * Bundle key under which selectedKeys is saved and restored across recreation.
     */
    private val selectedKeysKey = StringDecoder.decode("", "")
    /**
     * Item keys the user has picked; the source for syncCheckedState and hasSelection.
     */
    private var selectedKeys: MutableList<String> = mutableListOf()
    override fun getLayoutId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun getScreenName(): String {
        return StringDecoder.decode("", "")
    }

    override fun onPrepareData() {
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // The stored value is a joined key string; when it is empty, selectedKeys stays an empty
        // list.
        val savedValue = UserPreferences.getToken(this)
        if (savedValue.isNotEmpty()) {
            selectedKeys = savedValue.split(StringDecoder.decode("", "")).toMutableList()
        }
        // A saved instance state wins over the stored preference, so a recreated screen shows the
        // picks as they were before recreation.
        savedInstanceState?.getStringArrayList(selectedKeysKey)?.let {
            selectedKeys.clear()
            selectedKeys.addAll(it)
        }
        // Each item's first argument is its key, which is what selectedKeys and the saved
        // preference hold, not the label.
        items = listOf(
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.icon_see_pround, getString(R.string.proud_myself_gpt), alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.icon_see_great, getString(R.string.feel_great_gpt), alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.icon_see_believe, getString(R.string.believe_in_gpt), alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.icon_see_energy, getString(R.string.feel_full_of_energy_gpt), alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.icon_see_health, getString(R.string.less_worry_health_gpt), alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_reward_5, getString(R.string.dislike_others), alpha = 0.8f,
            ),
        )
        // Must run after items is built, because items is created with no selection and only this
        // call applies the restored keys.
        syncCheckedState()
    }

    override fun onBackClicked() {
        // Going back clears the stored answer.
        UserPreferences.setReachingGoal(this, "")
    }

    override fun onNextClicked() {
        super.onNextClicked()
        // Next passes false to setLanguageSet, while skip passes true; otherwise both paths are
        // the same.
        OnboardingPrefs.setLanguageSet(false)
        saveSelection()
        openActivity(GuideChangeLooksActivity::class.java, null)
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        OnboardingPrefs.setLanguageSet(true)
        saveSelection()
        openActivity(GuideChangeLooksActivity::class.java, null)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(
            4, 4, 12, 13, getResources().getString(R.string.fitness_assessment).toTitleCaseWords(),

            )
        titleView = findViewById(R.id.title_tv)
        titleView?.text = getString(R.string.feel_reach_goal_gpt)

        subtitleView = findViewById(R.id.subtitle_tv)
        subtitleView?.visibility = View.GONE

        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)

        val itemSpacingStart = resources.getDimensionPixelSize(R.dimen.sp_20)
        val itemSpacingEnd = resources.getDimensionPixelSize(R.dimen.dp_94)

        val normalItemConfig =
            NormalItemConfig(false, true, itemSpacingEnd, itemSpacingStart, 0, 0, 0, false)
        // The selection listener changes only selectedKeys and the next button; the adapter shares
        // the same items list.
        adapter = GuideAdapter2(true, normalItemConfig).apply {
            setSelectionListener(object : GuideAdapter2.SelectionListener {
                override fun onItemClicked(position: Int) {
                    // Reads the item's isSelected flag as it is when the callback fires and
                    // mirrors it into selectedKeys.
                    val item = items[position] ?: return
                    if (item.isSelected) {
                        selectedKeys.add(item.key)
                    } else {
                        selectedKeys.remove(item.key)
                    }
                    // The next button is enabled only while at least one item is selected.
                    updateNextButton(collectCheckedLabels().isNotEmpty())
                }

                override fun onSelectionCleared() {
                }
            })
        }
        recyclerView?.addItemDecoration(ItemSpacingDecoration())
        adapter.setItems(items)
        recyclerView?.adapter = adapter
        // Sets the button from the restored keys, so a restored selection starts with next
        // enabled.
        updateNextButton(hasSelection())
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun onSaveState(outState: Bundle) {
    }

    override fun hasNextButton(): Boolean = true
    override fun getNextViewId(): Int? = R.id.next_tv
    override fun getNextTextId(): Int? = R.string.rp_next

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies selectedKeys to an ArrayList because the Bundle API stores ArrayList values.
        outState.putStringArrayList(selectedKeysKey, ArrayList(selectedKeys))
    }

    private fun syncCheckedState() {
        items.forEach { item -> item.isSelected = selectedKeys.contains(item.key) }
    }

    /**
     * Derives the answer from the items' flags rather than from selectedKeys, keeping list order,
     * e.g. items 2 and 5 selected gives their two keys in that order.
     */
    private fun collectCheckedLabels(): List<String> {
        val checkedLabels = mutableListOf<String>()
        for (index in items.indices) {
            val item = items[index]
            if (item.isSelected) {
                checkedLabels.add(item.key)
            }
        }
        return items.filter { it.isSelected }.map { it.key }
    }

    private fun saveSelection() {
        // Stores the selected keys, joined with a separator, as the reaching-goal preference;
        // onCreateContent splits this string again on its next load.
        UserPreferences.setReachingGoal(this, collectCheckedLabels().joinToString(StringDecoder.decode("", "")))

        // Tạo chuỗi chỉ số các mục được chọn bắt đầu từ 1
        val selectedIndices = StringBuilder()
        items.forEachIndexed { index, item ->
            if (item.isSelected) {
                // Positions are 1-based and each one is followed by a separator.
                selectedIndices.append("${index + 1}${StringDecoder.decode("", "")}")
            }
        }

        if (selectedIndices.isNotEmpty()) {
            // Removes the last character appended. For example, if items 2 and 4 are selected, the
            // event value is "feel_" + "2", a separator, then "4". With no selection, nothing is
            // logged.
            selectedIndices.deleteCharAt(selectedIndices.length - 1) // Xóa dấu phân cách cuối cùng
            // Gửi log sự kiện với giá trị là chuỗi chỉ số đã nối
            AnalyticsLogger.logStringEvent(
                this,
                StringDecoder.decode("", ""),
                "feel_" + selectedIndices
            )
            // Đặt user property là chuỗi chỉ số đã nối
            selectedIndices.toString()
                .let { AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), it) }
        }
    }

    /**
     * Based on selectedKeys, not on the item flags.
     */
    fun hasSelection(): Boolean = selectedKeys.isNotEmpty()

    /**
     * Sets a zero top offset for every row, including the first.
     */
    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Adapter position of the row being laid out.
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.top = 0
            } else {
                outRect.top = 0
            }
        }
    }
}
