/*
 * Shows a single-choice list of three answers, each an emoji icon with a text label, and stores
 * the chosen index when the user moves on. readArguments takes the starting index from
 * UserPreferences.getLevelCode and lets a value under stateKey override it. It then builds the
 * items and marks the matching one selected, and initViews hands those items to a GuideAdapter2.
 * The main button is hidden, so the adapter's confirm callback or skip moves on to
 * BGuideWalkTimeActivity. Both paths first write selectedIndex through
 * UserPreferences.setFrequency.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import adapter.GuideAdapter2
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.GuideRedirectActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class BGuideTouchFloorActivity : GuideRedirectActivity() {
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: GuideAdapter2
    /**
     * Assigned in readArguments and read in initViews and the click callback, so readArguments has
     * to run before either.
     */
    private lateinit var items: List<NewGuideItem>

    /**
     * Set when a confirm starts navigation and cleared in onResume, so repeated confirms before
     * the next screen opens call onNext only once.
     */
    private var navigating = false

    private val stateKey = StringDecoder.decode("", "")
    /**
     * -1 means no answer is chosen; it is also the value written when navigating back.
     */
    private var selectedIndex = -1

    override fun getLayoutResId() = R.layout.activity_guide_recyclerview

    override fun getButtonId(): Int? = R.id.next_tv

    override fun getButtonTextId(): Int? = R.string.rp_next
    override fun getLogTag() = StringDecoder.decode("", "")

    override fun readArguments(arguments: Bundle?) {
        selectedIndex = UserPreferences.getLevelCode(this)
        if (arguments != null) {
            // getInt keeps the stored preference as the default when the bundle has no value under
            // stateKey.
            selectedIndex = arguments.getInt(stateKey, selectedIndex)
        }
        items = listOf(
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_emoji_b_pain,
                getString(R.string.i_can_not_gpt)
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_emoji_b_grinning_90,
                getString(R.string.touch_with_fingertips_gpt)
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_emoji_b_cool,
                getString(R.string.touch_with_palms_gpt)
            )
        )
        // The range check means -1, or any index past the three items, leaves every item
        // unselected.
        if (selectedIndex in items.indices) {
            items[selectedIndex].isSelected = true
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(13, 21)
        titleView = findViewById(R.id.title_tv)
        subtitleView = findViewById(R.id.subtitle_tv)
        titleView?.text = getString(R.string.can_touch_knees_gpt)
        subtitleView?.visibility = View.GONE
        // With the main button hidden, confirming through the list or skipping are the only ways
        // forward from this screen.
        mainButton?.visibility = View.GONE
        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        val itemConfig = NormalItemConfig(
            showChoice = false,
            itemHeight = resources.getDimensionPixelSize(R.dimen.dp_104),
            titleSize = resources.getDimensionPixelSize(R.dimen.sp_20),
            titleMarginStart = resources.getDimensionPixelSize(R.dimen.dp_16),
            titleMaxLines = 3,
            isIcon = false )
        adapter = GuideAdapter2(
            config = itemConfig
        )
        adapter.setSelectionListener(object : GuideAdapter2.SelectionListener {
            override fun onItemClick(position: Int) {
                // Reads the item's flag after the click. Selecting the second item stores 1, while
                // a click that leaves the item unselected stores -1.
                selectedIndex = if (items[position].isSelected) position else -1
            }

            override fun onConfirm() {
                // Drops a confirm that arrives while an earlier one is still navigating.
                if (navigating) return
                navigating = true
                onNext()
            }
        })
        recyclerView?.addItemDecoration(TopOffsetDecoration())
        adapter.setItems(items)
        recyclerView?.adapter = adapter
    }

    override fun isSkipEnabled() = true
    override fun onNext() {
        super.onNext()
        OnboardingPrefs.setDarkMode(false)
        // The selection is saved before jumping, so next and skip both persist whatever answer is
        // currently held, including -1.
        saveSelection()
        jumpToActivity(BGuideWalkTimeActivity::class.java, null)
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setDarkMode(true)
        saveSelection()
        jumpToActivity(BGuideWalkTimeActivity::class.java, null)
    }

    override fun onResume() {
        super.onResume()
        // Clearing the guard here lets the user confirm again after coming back from the next
        // screen.
        navigating = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that readArguments reads back, so the chosen answer survives
        // the activity being recreated.
        outState.putInt(stateKey, selectedIndex)
    }

    override fun saveState(outState: Bundle) {
    }

    override fun initData() {
    }

    override fun onBackPrepare() {
        // Going back writes -1 in place of the stored answer.
        UserPreferences.setFrequency(this, -1)
    }

    private fun saveSelection(){
        UserPreferences.setFrequency(this, selectedIndex)
    }

    override fun onDoubleOnclick(view: View) {
    }

    class TopOffsetDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            if (pos == 0) {
                outRect.top = 0
            } else {
                outRect.top = 0
            }
        }
    }
}
