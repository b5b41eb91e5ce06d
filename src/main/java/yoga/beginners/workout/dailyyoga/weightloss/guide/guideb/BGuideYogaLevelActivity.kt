/*
 * Offers four yoga levels and keeps the Next button disabled until one is selected. readArguments
 * builds the levels list and marks the entry at selectedIndex, which comes from saved state or
 * else from UserPreferences.getPlanId. initViews hands the list to a GuideAdapter whose click
 * callback reads the clicked entry's isSelect to set or clear selectedIndex, then refreshes the
 * button state. onNext and onSkip both store selectedIndex with setDifficulty and open
 * BGuideGoalActivity, differing only in the flag given to setDarkMode.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.GuideAdapter
import adapter.GuideItemAnimator
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.GuideRedirectActivity
import display.ScreenUtils
import spacing.ExpandItem
import spacing.ExpandItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

// 引导页：选择瑜伽水平，未选中时下一步按钮不可用
class BGuideYogaLevelActivity : GuideRedirectActivity() {

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var levelAdapter: GuideAdapter? = null
    /**
     * The add order fixes each level's index, from 0 for the first entry to 3 for the last, and
     * that index is what gets stored.
     */
    private val levels = ArrayList<ExpandItem>()
    /**
     * -1 means no level is chosen, and it is the only value that disables the Next button.
     */
    private var selectedIndex = -1
    private val stateKey = StringDecoder.decode("", "")

    override fun getLogTag() = StringDecoder.decode("", "")
    override fun getLayoutResId() = R.layout.activity_guide_expand_recyclerview
    override fun getButtonId(): Int? = R.id.next_tv
    override fun getButtonTextId(): Int? = R.string.rp_next

    override fun readArguments(arg: Bundle?) {
        selectedIndex = UserPreferences.instance.getPlanId(this)
        if (arg != null) {
            // getInt returns the preference value as its default when the key is absent.
            selectedIndex = arg.getInt(stateKey, selectedIndex)
        }

        levels.add(
            ExpandItem(StringDecoder.decode("", ""), false,
                getString(R.string.beginner),
                dialogTips = getString(R.string.yoga_beginner_tip_gpt),
                icon = R.drawable.icon_yoga_beginner,
                dialogIcon = R.drawable.ic_guide_ok
            )
        )

        levels.add(
            ExpandItem(StringDecoder.decode("", ""), false,
                getString(R.string.experienced_beginner_gpt),
                dialogTips = getString(R.string.yoga_experienced_beginner_tip_gpt),
                icon = R.drawable.ic_yoga_experienced_beginner,
                dialogIcon = R.drawable.ic_guide_ok
            )
        )

        levels.add(
            ExpandItem(StringDecoder.decode("", ""), false,
                getString(R.string.intermediate),
                dialogTips = getString(R.string.yoga_intermediate_tip_gpt),
                icon = R.drawable.ic_yoga_intermediate,
                dialogIcon = R.drawable.ic_guide_ok
            )
        )

        levels.add(
            ExpandItem(StringDecoder.decode("", ""), false,
                getString(R.string.advanced),
                dialogTips = getString(R.string.yoga_advanced_tip_gpt),
                icon = R.drawable.ic_yoga_advanced,
                dialogIcon = R.drawable.ic_guide_ok
            )
        )

        // The range check leaves every entry unselected for out-of-range indices, e.g. -1 or 4
        // with four levels, instead of indexing past the list.
        if (selectedIndex in 0 until levels.size) levels[selectedIndex].isSelect = true
    }

    override fun initData() {
    }

    override fun isSkipEnabled(): Boolean = true

    override fun saveState(args: Bundle) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The index is saved so that readArguments can restore both the highlighted entry and the
        // button state after recreation.
        outState.putInt(stateKey, selectedIndex)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(8,21)
        recyclerView = findViewById(R.id.recycler_view)

        val width: Int = resources.getDimensionPixelSize(R.dimen.sp_20)
        val height = resources.getDimensionPixelSize(R.dimen.sp_18)
        val titleSize = resources.getDimensionPixelSize(R.dimen.sp_17)
        // expandSize converts 16 dp to pixels on this screen; the other three sizes come from
        // dimension resources, and all are passed to ExpandItemConfig by position.
        val expandSize = ScreenUtils.dpToPx(this, 16f)
        val config = ExpandItemConfig(width, expandSize, height, titleSize, ContextCompat.getColor(this,
            R.color.item_guide_title_color_selector), false)

        levelAdapter = GuideAdapter(
            config = config
        )
        titleView = findViewById<TextView>(R.id.title_tv)?.apply {
            text = getString(R.string.what_your_yoga_level)
        }

        levelAdapter?.setItems(levels)
        levelAdapter?.setOnItemClickListener(object : GuideAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val item = levels[position]?:return
                // Reads the entry's state after the click: if it is still selected, its position
                // becomes the choice, otherwise the choice is cleared, e.g. an entry at position 2
                // that ends up unselected sets -1 and disables Next.
                selectedIndex = if (!item.isSelect) -1 else position
                updateNextButton()
            }
        })

        recyclerView?.adapter = levelAdapter
        recyclerView?.itemAnimator = GuideItemAnimator()
        recyclerView?.layoutManager = LinearLayoutManager(this)
        // Syncs the button with the restored index before any click, so a page with nothing chosen
        // opens with Next disabled.
        updateNextButton()
    }

    private fun updateNextButton() {
        val enabled = selectedIndex != -1
        updateButtonState(enabled)
    }

    private fun saveLevel() {
        // Stores whatever index is current, so a skip with no choice stores -1.
        UserPreferences.instance.setDifficulty(this, selectedIndex)
    }

    override fun onBackPrepare() {
        // Going back resets the stored step count to -1.
        UserPreferences.instance.setStepCount(this,-1)
    }

    override fun onNext() {
        super.onNext()
        // The base onNext runs first, then the flag is set to false here and to true in onSkip;
        // after that, both save the level and open the same screen.
        OnboardingPrefs.instance.setDarkMode(false)

        saveLevel()
        jumpToActivity(BGuideGoalActivity::class.java, null)
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.instance.setDarkMode(true)
        saveLevel()
        jumpToActivity(BGuideGoalActivity::class.java, null)
    }

    override fun onDoubleOnclick(view: View) {
    }
}
