/*
 * Runs an onboarding step where the user picks a preferred workout level from three expandable
 * cards. initLevels builds the card list with the initial choice, and setupViews binds that list
 * to a RecyclerView through GuideAdapter. The next button is enabled only while selectedLevel is
 * non-empty, and the click callback updates selectedLevel. Next and Skip both persist the choice,
 * log its one-based position to analytics and open GuideWorkoutBeginActivity; they differ only in
 * the flag passed to OnboardingPrefs.setHintShown. The choice survives activity recreation through
 * the instance state bundle.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.GuideAdapter
import adapter.GuideItemAnimator
import base.BaseActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import spacing.ExpandItem
import spacing.ExpandItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class GuidePreferLevelActivity : BaseActivity() {
    private var recyclerView: RecyclerView? = null
    private var adapter: GuideAdapter? = null
    private var titleTv: TextView? = null
    /**
     * Filled in initLevels and read by setupViews, the click listener and saveSelectedLevels, so
     * initLevels must run before any of them or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var levelItems: List<ExpandItem?>
    private val stateKey = StringDecoder.decode("", "")
    /**
     * An empty string means no level is chosen, which is what hasSelectedLevel tests for.
     */
    private var selectedLevel = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_expand_recyclerview
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getNextButtonTextResId(): Int? {
        return R.string.rp_next
    }

    override fun getPageTitle(): String? {
        return StringDecoder.decode("", "")
    }

    override fun showTopBar(): Boolean {
        return true
    }

    override fun allowBack(): Boolean {
        return true
    }

    override fun initLevels(savedInstanceState: Bundle?) {
        // The value from UserPreferences.getTimeZone is the default, and a value saved in the
        // bundle overrides it after recreation.
        val selectedLevel: String = UserPreferences.getTimeZone(this)
        this.selectedLevel = selectedLevel
        if (savedInstanceState != null) {
            this.selectedLevel = savedInstanceState.getString(stateKey, selectedLevel)
        }
        // Each card's selected flag comes from comparing its id with selectedLevel, so a stored or
        // restored choice appears preselected.
        val level1 = ExpandItem(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") == this.selectedLevel,
            getString(R.string.easy_to_start),
            getString(R.string.small_steps_huge_leaps_gpt),
            getString(R.string.easy_to_start_desc_gpt),
            R.drawable.ic_easy,
            R.drawable.ic_guide_ok
        )
        val level2 = ExpandItem(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") == this.selectedLevel,
            getString(R.string.break_a_light_sweat),
            getString(R.string.sweat_is_fat_crying_gpt),
            getString(R.string.ready_for_efficient_workouts_gpt),
            R.drawable.ic_sweat,
            R.drawable.ic_guide_ok
        )
        val level3 = ExpandItem(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") == this.selectedLevel,
            getString(R.string.a_bit_challenging),
            getString(R.string.you_are_unstoppable_gpt),
            getString(R.string.ready_for_advanced_workouts_gpt),
            R.drawable.ic_challenge,
            R.drawable.ic_guide_ok
        )
        levelItems = listOf(level1, level2, level3)
    }

    override fun setupViews(savedInstanceState: Bundle?) {

        val text_format = resources.getString(R.string.about_you)
        setSpanText(3, 4, 4, 7, TextFormatter.toTitleCaseWords(text_format))

        titleTv = findViewById(R.id.title_tv)
        titleTv?.text = getString(R.string.preferred_workout_level_gpt)

        recyclerView = findViewById(R.id.recycler_view)

        recyclerView?.layoutManager = LinearLayoutManager(this)
        val expandedSize = resources.getDimensionPixelSize(R.dimen.sp_20)
        val collapsedSize = resources.getDimensionPixelSize(R.dimen.sp_18)
        val titleTextSize = resources.getDimensionPixelSize(R.dimen.sp_17)
        val expandItemConfig = ExpandItemConfig(
            expandedSize, 0, collapsedSize, titleTextSize,
            ContextCompat.getColor(this, R.color.item_guide_title_color_selector),
            false, false, 0
        )
        adapter = GuideAdapter(false, false, 0, expandItemConfig)
        adapter?.setOnItemClickListener(object : GuideAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Null entries are ignored. isSelect is read after the click, so a card that
                // reports itself unselected clears the choice to empty and disables next.
                val item = levelItems[position] ?: return
                selectedLevel = if (item.isSelect) item.id else ""
                setNextEnabled(hasSelectedLevel())
            }
        })
        adapter?.setItems(levelItems)
        recyclerView?.itemAnimator = GuideItemAnimator()
        recyclerView?.adapter = adapter

        // Sets the initial button state so that a preselected level lets the user continue at
        // once.
        setNextEnabled(hasSelectedLevel())
    }

    private fun hasSelectedLevel(): Boolean {
        return !TextUtils.isEmpty(selectedLevel)
    }

    override fun resetLevelSelection() {
        // Clears the stored level preference by writing an empty value.
        UserPreferences.setPreferLevel(this, "")
    }

    private fun saveSelectedLevels() {
        // The chosen id is stored before logging, even when empty, so skipping with nothing chosen
        // writes an empty value.
        UserPreferences.setPreferLevel(this, selectedLevel)
        // Zero-based and one-based positions of the selected levels
        val levelName = StringBuilder()
        val level = StringBuilder()
        // Each selected card appends its index and a separator to both builders. For example, with
        // only the third card selected, level holds 3 followed by the separator.
        for (i in levelItems.indices) {
            val item = levelItems[i]
            if (item?.isSelect == true) {
                levelName.append(i).append(StringDecoder.decode("", ""))
                level.append(i + 1).append(StringDecoder.decode("", ""))
            }
        }
        // Analytics are sent only when some card is selected. The last appended character is
        // removed from both builders, and the event name embeds the one-based list, for example
        // workoutlevel_3.
        if (levelName.isNotEmpty()) {
            levelName.deleteCharAt(levelName.length - 1)
            level.deleteCharAt(level.length - 1)
            AnalyticsLogger
                .logStringEvent(this, StringDecoder.decode("", ""), "workoutlevel_$level")
            AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), level.toString())
        }
    }

    override fun onPreload() {

    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        // Skip passes false and Next passes true before the shared save-and-navigate steps.
        OnboardingPrefs.setHintShown(false)
        saveSelectedLevels()
        openActivity(GuideWorkoutBeginActivity::class.java, null)
    }

    override fun onNextClicked() {
        super.onNextClicked()
        OnboardingPrefs.setHintShown(true)
        saveSelectedLevels()
        openActivity(GuideWorkoutBeginActivity::class.java, null)
    }

    override fun saveExtras(outState: Bundle) {

    }

    override fun onResume() {
        super.onResume()
        // Turns off any loading state each time the screen returns to the foreground.
        setLoading(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores selectedLevel under the key that initLevels reads back on recreation.
        outState.putString(stateKey, selectedLevel)
    }

    override fun onDoubleOnclick(view: View) {

    }
}
