/*
 * Guide step that asks how familiar the user is with yoga and keeps the answer in
 * WelcomeGuideActivity.store.yogaLevel(). restoreState builds three list rows from the stored
 * level, and initViews hands that list to LevelSelectAdapter. Each select or deselect callback
 * from the adapter writes a level, or -1, back to the store. Next logs the stored level through
 * DialogHelper and opens BalanceChooseActivity, Skip opens the same page without logging, and Back
 * clears the level to -1.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.EventLogger as DialogHelper
import app.common.StringDecoder
import xj.AdapterListeners
import adapter.LevelSelectAdapter
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R

class HowFamiliarYouWithYogaActivity : BaseGuideActivity() {

    private var levelRecyclerView: RecyclerView? = null
    private var levelAdapter: LevelSelectAdapter? = null
    /**
     * Rows for the adapter, one map per level. restoreState replaces the whole list, so the
     * adapter only sees the rebuilt rows if restoreState runs before initViews hands this
     * reference over.
     */
    private var levelItems = arrayListOf<HashMap<String, Int>>()

    
    override fun onNextClicked() {
        // Logging reads the store, so it reports the last adapter callback rather than the rows
        // built at start.
        logLevelSelection()
        startPage(BalanceChooseActivity::class.java, null)
    }

    override fun onSkipClicked() {
        startPage(BalanceChooseActivity::class.java, null)
    }

    override fun onBackClicked() {
        // -1 is the unset value that saveLevelSelection and logLevelSelection also use.
        WelcomeGuideActivity.store.yogaLevel().setLevel(-1)
    }

    
    override fun getBottomButtonId(): Int = R.id.bottom_btn_guide_page

    override fun getTitleRes(): Int = R.string.how_familiar_yoga

    override fun restoreState(savedInstanceState: Bundle?) {
        levelItems = buildLevelItems()
    }

    override fun saveState(outState: Bundle) {
    }

    override fun onViewsBound() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val progressLabel = resources.getString(2131821734)
        initProgress(2, 3, 1, 5,
            progressLabel
        )
        levelRecyclerView = findViewById(R.id.familiar_with_yoga_recyclerview)
        levelRecyclerView?.layoutManager = LinearLayoutManager(this)
        // The adapter holds this same list object, so later reassigning levelItems does not reach
        // it.
        levelAdapter = LevelSelectAdapter(this, levelItems, object : AdapterListeners.ItemSelectListener {
            override fun onItemSelected(view: View, isSelected: Boolean, position: Int, isClick: Boolean) {
                saveLevelSelection(isSelected, position)
            }
        })
        levelRecyclerView?.adapter = levelAdapter
    }

    /**
     * Maps the row position onto the store's own level constants: 0 is beginner, 1 is skilled and
     * any other position is pro. Deselecting a row writes -1 instead of any level.
     */
    private fun saveLevelSelection(isSelected: Boolean, position: Int) {
        if (isSelected) {
            val level = when (position) {
                0 -> WelcomeGuideActivity.store.yogaLevel().beginnerLevel()
                1 -> WelcomeGuideActivity.store.yogaLevel().skilledLevel()
                else -> WelcomeGuideActivity.store.yogaLevel().proLevel()
            }
            WelcomeGuideActivity.store.yogaLevel().setLevel(level)
        } else {
            WelcomeGuideActivity.store.yogaLevel().setLevel(-1)
        }
    }

    private fun logLevelSelection() {
        // Reports the saved level as 1, 2 or 3; unset or unknown values count as 1
        val level = when (WelcomeGuideActivity.store.yogaLevel().getLevel()) {
            -1, 1 -> 1
            2 -> 2
            3 -> 3
            else -> 1
        }
        // For example, a stored level of 2 is sent as the string "2", and a stored 7 is sent as
        // "1".
        DialogHelper.logEvent(
            this,
            StringDecoder.decode("", ""),
            level.toString()
        )
    }

    /**
     * Builds three maps in row order beginner, skilled, pro. Each map pairs a title with the
     * drawable at the same index and has a third entry set to 1.
     */
    private fun buildLevelItems(): ArrayList<HashMap<String, Int>> {
        val items = arrayListOf<HashMap<String, Int>>()
        val titles = arrayListOf(
            R.string.beginner,
            R.string.skilled,
            R.string.pro
        )
        val drawables = arrayListOf(
            R.drawable.ic_level_1_selected,
            R.drawable.ic_level_2,
            R.drawable.ic_level_3
        )

        titles.forEachIndexed { index, titleRes ->
            val item = HashMap<String, Int>()
            item[StringDecoder.decode("", "")] = titleRes
            item[StringDecoder.decode("", "")] = drawables[index]
            item[StringDecoder.decode("", "")] = 1
            items.add(item)
        }

        // The entry matching the saved level gets 0 in place of the default 1
        val savedLevel = WelcomeGuideActivity.store.yogaLevel().getLevel()
        when {
            // An unset level (-1) is treated like beginner, so a first visit marks row 0. A saved
            // value that matches none of the three constants leaves every row at 1.
            savedLevel == -1 || savedLevel == WelcomeGuideActivity.store.yogaLevel().beginnerLevel() -> items[0][StringDecoder.decode("", "")] = 0
            savedLevel == WelcomeGuideActivity.store.yogaLevel().skilledLevel() -> items[1][StringDecoder.decode("", "")] = 0
            savedLevel == WelcomeGuideActivity.store.yogaLevel().proLevel() -> items[2][StringDecoder.decode("", "")] = 0
        }
        return items
    }

    override fun hasToolbar(): Boolean = false

    override fun onDoubleOnclick(view: View) {
    }

    
    override fun isBottomBarVisible(): Boolean = true

    override fun getPageName(): String = StringDecoder.decode("", "")
    override fun getLayoutId(): Int =
        R.layout.activity_familiar_with_yoga

    protected override fun getSkipButtonId(): Int = R.id.guide_skip_tv
}
