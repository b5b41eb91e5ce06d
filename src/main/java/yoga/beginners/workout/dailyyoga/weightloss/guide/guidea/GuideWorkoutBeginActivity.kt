/*
 * Shows an onboarding step where the user picks a workout type from a fixed list of seven items,
 * shown by GuideAdapter2, and then moves on to GuideChallengeActivity. initData builds the items,
 * with selectedTitles seeded from the stored nickname and replaced by any saved-state list.
 * setupViews then binds the items to the RecyclerView and wires the click callbacks. Item clicks
 * update selectedTitles and the Next button state, and both Next and Skip record the chosen keys
 * in preferences and analytics before launching the next screen.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import adapter.GuideAdapter2
import base.BaseActivity
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.toTitleCaseWords

class GuideWorkoutBeginActivity : BaseActivity() {

    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: GuideAdapter2
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private lateinit var items: List<NewGuideItem>

    /**
     * Keys chosen by the user; written to saved state in onSaveInstanceState and read back in
     * initData, where it decides each item's initial selection.
     */
    private val selectedTitles = mutableListOf<String>()
    private val selectedKey = StringDecoder.decode("", "")

    /**
     * Set on the first onLoadMore so repeated callbacks start onNextClicked only once; cleared in
     * onResume so that returning to this screen can navigate again.
     */
    private var navigating = false

    /**
     * Returns the keys of items whose isSelected flag is set, in list order; it reads the flags on
     * items, not selectedTitles.
     */
    private fun collectSelectedTitles(): List<String> {
        val results = mutableListOf<String>()
        for (i in items.indices) {
            val item = items[i]
            if (item.isSelected) results.add(item.key)
        }

        return items.filter { it.isSelected }.map { it.key }
    }

    /**
     * Stores the selected keys, joined into one string, via setStatus, then builds the chosen
     * positions both zero-based and one-based. For example, if items 1 and 4 are selected,
     * displayIndices holds 2 and 5, each followed by a decoded separator.
     */
    private fun trackSelection() {
        val selected = collectSelectedTitles()
        UserPreferences.instance.setStatus(this, selected.joinToString(StringDecoder.decode("", "")))

        val indices = StringBuilder()
        val displayIndices = StringBuilder()
        for (i in items.indices) {
            if (items[i].isSelected) {
                indices.append(i).append(StringDecoder.decode("", ""))
                displayIndices.append(i + 1).append(StringDecoder.decode("", ""))
            }
        }

        // Nothing is logged when no item is selected. Otherwise deleteCharAt removes the last
        // character appended after the final index, and the same one-based numbers go to both the
        // event and a user property.
        if (indices.isNotEmpty()) {
            indices.deleteCharAt(indices.length - 1)
            displayIndices.deleteCharAt(displayIndices.length - 1)
            AnalyticsLogger.instance.logStringEvent(this, StringDecoder.decode("", ""), "beginwith_$displayIndices")

            AnalyticsLogger.instance.setUserProperty(
                StringDecoder.decode("", ""),
                displayIndices.toString()
            )
        }
    }

    override fun getPageName(): String? = StringDecoder.decode("", "")

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    /**
     * Order matters here: the stored nickname seeds selectedTitles, and a saved-state list, if
     * present, replaces it entirely, so a recreated activity keeps the in-progress choice.
     */
    override fun initData(bundle: Bundle?) {
        val nickname = UserPreferences.instance.getNickname(this)

        if (nickname.isNotEmpty()) {
            selectedTitles.addAll(nickname.split(StringDecoder.decode("", "")))
        }

        bundle?.getStringArrayList(selectedKey)?.let {
            selectedTitles.clear()
            selectedTitles.addAll(it)
        }

        // Seven fixed items, each starting selected only when selectedTitles contains the decoded
        // string passed to contains. This must run before setupViews, because items is lateinit
        // and reading it earlier throws.
        items = listOf(
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_classic,
                getString(R.string.classic_yoga_gpt),
                selectedTitles.contains(StringDecoder.decode("", "")),
                alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_chair,
                getString(R.string.chair_yoga_gpt),
                selectedTitles.contains(StringDecoder.decode("", "")),
                alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_wall,
                getString(R.string.wall_pilates_gpt),
                selectedTitles.contains(StringDecoder.decode("", "")),
                alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_somatic,
                getString(R.string.somatic_exercises_gpt),
                selectedTitles.contains(StringDecoder.decode("", "")),
                alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_pilates,
                getString(R.string.pilates),
                selectedTitles.contains(StringDecoder.decode("", "")),
                alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_lazy,
                getString(R.string.lazy_yoga_gpt),
                selectedTitles.contains(StringDecoder.decode("", "")),
                alpha = 0.8f,
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_stretching,
                getString(R.string.stretching),
                selectedTitles.contains(StringDecoder.decode("", "")),
                alpha = 0.8f,
            )
        )
    }

    override fun onViewsReady() {}

    override fun onResume() {
        super.onResume()
        navigating = false
    }

    /**
     * Copies into an ArrayList because putStringArrayList requires that type.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(selectedKey, ArrayList(selectedTitles))
    }

    override fun saveExtraState(outState: Bundle) {}

    override fun setupViews(bundle: Bundle?) {
        val str = resources.getString(R.string.about_you)
        // Sets the step progress header, with the about_you title converted to title-case words.
        setStepProgress(3, 4, 5, 7, str.toTitleCaseWords())

        titleView = findViewById(R.id.title_tv)
        subtitleView = findViewById(R.id.subtitle_tv)
        titleView?.text = getString(R.string.workout_to_begin_with_gpt)
        subtitleView?.visibility = View.INVISIBLE
        getExtraView()?.visibility = View.GONE

        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)

        val itemHeight = resources.getDimensionPixelSize(R.dimen.dp_94)
        val textSizePx = resources.getDimensionPixelSize(R.dimen.sp_20)

        val config = NormalItemConfig(
            itemHeight = itemHeight,
            titleSize = textSizePx
        )

        // The listener ties adapter events back to this activity's selection and navigation state.
        adapter = GuideAdapter2(config = config).apply {
            setListener(object : GuideAdapter2.SelectionListener {
                // position indexes items directly, so the adapter must hold the same list passed
                // to setData below. selectedTitles is replaced with only this item's key, keeping
                // a single choice for saved state, while Next enablement is recomputed from the
                // items' isSelected flags.
                override fun onItemClick(position: Int) {
                    val item = items[position]

                    selectedTitles.clear()
                    selectedTitles.add(item.key)
                    setNextEnabled(collectSelectedTitles().isNotEmpty())
                }

                // Guarded by navigating, so a burst of callbacks launches the next screen only
                // once until onResume resets it.
                override fun onLoadMore() {
                    if (navigating) return
                    navigating = true

                    onNextClicked()
                }
            })
        }

        recyclerView?.addItemDecoration(ItemSpacingDecoration())
        adapter.setData(items)
        recyclerView?.adapter = adapter

        // Sets the initial Next state from the flags built in initData, so a preselected item
        // enables Next at once.
        setNextEnabled(collectSelectedTitles().isNotEmpty())
    }

    override fun onHelpClicked() {
        // Clears the status string that trackSelection writes.
        UserPreferences.instance.setStatus(this, "")
    }

    override fun getNextTextId(): Int? {
        return R.string.rp_next
    }

    override fun getNextViewId(): Int? {
        return R.id.next_tv
    }

    /**
     * Next and Skip both record the selection and open GuideChallengeActivity. They differ only in
     * the flag passed to setRateShown: false here and true on skip.
     */
    override fun onNextClicked() {
        super.onNextClicked()
        OnboardingPrefs.instance.setRateShown(false)
        trackSelection()
        launchActivity(GuideChallengeActivity::class.java, null)
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        OnboardingPrefs.instance.setRateShown(true)
        trackSelection()
        launchActivity(GuideChallengeActivity::class.java, null)
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }

    override fun isBackEnabled(): Boolean {
        return true
    }

    override fun onDoubleOnclick(view: View) {}

    /**
     * Gives every item a top offset of zero, whatever its adapter position.
     */
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.top = 0
            } else {
                outRect.top = 0
            }
        }
    }
}
