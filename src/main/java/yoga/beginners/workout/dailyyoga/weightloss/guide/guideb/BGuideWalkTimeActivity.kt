/*
 * Shows a single-choice list of three walking-time answers, each an icon with a label, and stores
 * the chosen index when the user moves on. readArguments starts from UserPreferences.getDayCount,
 * lets a value under stateKey override it, builds the items and marks the matching one selected.
 * initViews then hands those items to a GuideAdapter2. The main button is hidden, so the adapter's
 * confirm callback or skip moves on to BGuideHeightActivity. Both paths write selectedIndex
 * through UserPreferences.setSex before jumping.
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

class BGuideWalkTimeActivity : GuideRedirectActivity() {
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: GuideAdapter2
    /**
     * Built in readArguments and used by initViews and the click callback, so readArguments has to
     * run first.
     */
    private lateinit var items: List<NewGuideItem>

    /**
     * Guard against repeated confirms: true from the first confirm until onResume, so only one
     * onNext runs per visit.
     */
    private var navigating = false

    private val stateKey = StringDecoder.decode("", "")
    /**
     * Holds -1 while no answer is chosen, and -1 is what onBackPrepare stores.
     */
    private var selectedIndex = -1

    override fun getLayoutResId() = R.layout.activity_guide_recyclerview

    override fun getButtonId(): Int? = R.id.next_tv

    override fun getButtonTextId(): Int? = R.string.rp_next
    override fun getLogTag() = StringDecoder.decode("", "")

    override fun readArguments(arguments: Bundle?) {
        selectedIndex = UserPreferences.getDayCount(this)
        if (arguments != null) {
            // When the bundle lacks the key, getInt returns the preference value read above.
            selectedIndex = arguments.getInt(stateKey, selectedIndex)
        }
        items = listOf(
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_walk_status_pant,
                getString(R.string.less_than_1_hours_gpt)
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_walk_status_sweaty,
                getString(R.string.between_1_2_hours_gpt)
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_walk_status_hot,
                getString(R.string.more_than_hours, StringDecoder.decode("", ""))
            )
        )
        // Only an index inside the three-item range marks an item; -1 or a larger stale value
        // leaves all items unselected.
        if (selectedIndex in items.indices) {
            items[selectedIndex].isSelected = true
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(14, 21)
        titleView = findViewById(R.id.title_tv)
        subtitleView = findViewById(R.id.subtitle_tv)
        titleView?.text = getString(R.string.how_much_walk_gpt)
        subtitleView?.visibility = View.GONE
        // The hidden main button leaves list confirmation and skip as the only ways to leave this
        // screen forward.
        mainButton?.visibility = View.GONE
        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        val itemConfig = NormalItemConfig(
            showChoice = false,
            itemHeight = resources.getDimensionPixelSize(R.dimen.dp_94),
            titleSize = resources.getDimensionPixelSize(R.dimen.sp_20),
            titleMarginStart = resources.getDimensionPixelSize(R.dimen.dp_16),
            isIcon = false )
        adapter = GuideAdapter2(
            config = itemConfig
        )
        adapter.setSelectionListener(object : GuideAdapter2.SelectionListener {
            override fun onItemClick(position: Int) {
                // The item's flag is read after the click, so choosing the first item stores 0 and
                // a click that leaves it unselected stores -1.
                selectedIndex = if (items[position].isSelected) position else -1
            }

            override fun onConfirm() {
                // A confirm arriving while navigation is already under way is ignored.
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
        // Saving happens before the jump, so whatever index is held, even -1, is written on both
        // next and skip.
        saveSelection()
        jumpToActivity(BGuideHeightActivity::class.java, null)
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setDarkMode(true)
        saveSelection()
        jumpToActivity(BGuideHeightActivity::class.java, null)
    }

    override fun onResume() {
        super.onResume()
        // Resetting the guard allows another confirm once the user returns to this screen.
        navigating = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The same stateKey is read by readArguments, so the choice can be restored when the
        // activity is rebuilt.
        outState.putInt(stateKey, selectedIndex)
    }

    override fun saveState(outState: Bundle) {
    }

    override fun initData() {
    }

    override fun onBackPrepare() {
        // Navigating back overwrites the stored answer with -1.
        UserPreferences.setSex(this, -1)
    }

    private fun saveSelection(){
        UserPreferences.setSex(this, selectedIndex)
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
