/*
 * Shows the onboarding step where the user picks a fitness level from three expandable options.
 * The selected index is kept in selectedIndex, which starts from UserPreferences.getStreak, can be
 * replaced by a value saved in the instance-state bundle, and is updated by the adapter's click
 * listener. The Next button is enabled only while an index is selected. Next and Skip both write
 * the index with UserPreferences.setStepCount and open BGuideYogaLevelActivity, each writing a
 * different dark-mode flag.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import adapter.GuideAdapter
import adapter.GuideItemAnimator
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.GuideRedirectActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import spacing.ExpandItem
import spacing.ExpandItemConfig
import display.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class BGuideFitnessLevelActivity : GuideRedirectActivity() {

    private var titleView: TextView? = null
    private var levelAdapter: GuideAdapter? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Used both to save the selection in onSaveInstanceState and to read it back in readArguments,
     * so the two must stay the same key.
     */
    private val levelKey = StringDecoder.decode("", "")
    private val levelItems = ArrayList<ExpandItem>()
    /**
     * -1 means nothing is chosen. Otherwise it is an index into levelItems, from 0 to 2.
     */
    private var selectedIndex = -1

    private fun updateNextButton() {
        // Enables the button for any selection other than -1.
        updateButtonState(selectedIndex != -1)
    }

    private fun saveFitnessLevel() {
        // Writes the index as it is, so skipping with nothing chosen stores -1.
        UserPreferences.setStepCount(this, selectedIndex)
    }

    override fun onBackPrepare() {
        // Going back resets the stored level to -1.
        UserPreferences.setStepCount(this, -1)
    }

    override fun onNext() {
        super.onNext()
        OnboardingPrefs.setDarkMode(false)
        saveFitnessLevel()
        jumpToActivity(BGuideYogaLevelActivity::class.java, null)
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setDarkMode(true)
        saveFitnessLevel()
        jumpToActivity(BGuideYogaLevelActivity::class.java, null)
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_expand_recyclerview
    }

    override fun getButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }


    override fun readArguments(bundle: Bundle?) {
        selectedIndex = UserPreferences.getStreak(this)
        // A restored bundle wins over the stored preference. If the key is missing, getInt returns
        // the value already read from getStreak.
        bundle?.let { selectedIndex = it.getInt(levelKey, selectedIndex) }
        levelItems.add(
            ExpandItem(
                StringDecoder.decode("", ""),
                false,
                getString(R.string.beginner),
                dialogTips = getString(R.string.new_fitness),
                icon = R.drawable.ic_fitness_beginner,
                dialogIcon = R.drawable.ic_emoji_b_sad
            )
        )
        levelItems.add(
            ExpandItem(
                StringDecoder.decode("", ""),
                false,
                getString(R.string.intermediate),
                dialogTips = getString(R.string.some_fitness_experience_gpt),
                icon = R.drawable.ic_fitness_intermediate,
                dialogIcon = R.drawable.ic_emoji_b_sigh
            )
        )
        levelItems.add(
            ExpandItem(
                StringDecoder.decode("", ""),
                false,
                getString(R.string.advanced),
                dialogTips = getString(R.string.fitness_advanced_tips_gpt),
                icon = R.drawable.ic_fitness_advanced,
                dialogIcon = R.drawable.ic_emoji_b_grinning_120
            )
        )

        // Initialize selection
        if (selectedIndex in 0 until levelItems.size) {
            levelItems[selectedIndex].isSelect = true
        }
    }

    override fun initData() {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the index here lets readArguments restore the same choice after the activity is
        // recreated.
        outState.putInt(levelKey, selectedIndex)
    }

    override fun initViews(bundle: Bundle?) {
        // Marks this screen as step 7 of 21.
        updateProgressBar(7, 21)
        recyclerView = findViewById(R.id.recycler_view)

        val textSize = resources.getDimensionPixelSize(R.dimen.sp_20)
        val expandTextSize = resources.getDimensionPixelSize(R.dimen.sp_17)
        val paddingS = ScreenUtils.dpToPx(this, 16f)
        // Reads the color resource through ContextCompat, which returns a single color int.
        val selectorColor = ContextCompat.getColor(this, R.color.item_guide_title_color_selector)

        levelAdapter = GuideAdapter(
            config = ExpandItemConfig(
                titleSize = textSize,
                titleMarginStart = paddingS,
                dialogTipsSize = expandTextSize,
                textColor = selectorColor,
                isHasChoice = false
            )
        )

        titleView = findViewById(R.id.title_tv)
        titleView?.text = getString(R.string.what_fitness_level)
        levelAdapter?.setItems(levelItems)
        levelAdapter?.setOnItemClickListener(onItemClick)

        recyclerView?.adapter = levelAdapter
        recyclerView?.itemAnimator = GuideItemAnimator()
        recyclerView?.layoutManager = LinearLayoutManager(this)

        // Must run after readArguments has settled selectedIndex, so that a restored or stored
        // choice starts with the button enabled.
        updateNextButton()
    }

    override fun saveState(outState: Bundle) {
    }

    override fun onDoubleOnclick(view: View) {

    }

    /**
     * As a property initializer, this listener is created when the activity instance is built,
     * before initViews registers it.
     */
    private val onItemClick = GuideAdapter.OnItemClickListener { position ->
        val item = levelItems[position] ?: return@OnItemClickListener
        // The item's isSelect flag decides the result when the click arrives. For example, if item
        // 2 is flagged, selectedIndex becomes 2 and Next is enabled; if it is unflagged, the index
        // drops to -1 and Next is disabled.
        selectedIndex = if (item.isSelect) position else -1
        updateNextButton()
    }

}
