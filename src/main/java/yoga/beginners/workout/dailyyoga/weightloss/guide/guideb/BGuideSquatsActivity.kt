/*
 * Asks a single-choice question with four options in the onboarding flow, where tapping an option
 * both records it and advances. readArguments loads the stored index, lets a saved instance bundle
 * override it, builds the items and marks the one at that index. initViews then hides the main
 * button and wires the adapter. selectedIndex is the shared state: the selection listener updates
 * it, onSaveInstanceState writes it, and onNext and onSkip store it through setDayIndex before
 * opening BGuideTouchFloorActivity. The navigating flag keeps repeated finish callbacks from
 * starting more than one jump until onResume clears it.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.GuideAdapter2
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import base.GuideRedirectActivity
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class BGuideSquatsActivity : GuideRedirectActivity() {

    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * -1 means no option is selected.
     */
    private var selectedIndex: Int = -1

    private val stateKey = StringDecoder.decode("", "")

    private lateinit var items: List<NewGuideItem>
    private lateinit var adapter: GuideAdapter2
    /**
     * Set when a finish callback starts navigation, so a second callback before the screen resumes
     * is ignored.
     */
    private var navigating = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }

    override fun readArguments(bundle: Bundle?) {
        selectedIndex = UserPreferences.instance.getStepCount(this)
        bundle?.let {
            // Passing selectedIndex as the default keeps the preference value when the bundle
            // lacks the key.
            selectedIndex = bundle.getInt(stateKey, selectedIndex)
        }
        items = listOf(
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_medal_3,
                getString(R.string.less_than_20_gpt, StringDecoder.decode("", ""))
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_medal_2,
                getString(R.string.between_20_35)
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_medal_1,
                getString(R.string.more_than_35_gpt, StringDecoder.decode("", ""))
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_emoji_b_laugh,
                getString(R.string.i_do_not_know)
            )
        )
        // An out-of-range index, such as -1 or 4 with four items, marks nothing.
        if (selectedIndex >= 0 && selectedIndex < items.size) {
            items[selectedIndex].isSelected = true
        }
    }

    override fun initData() {
        // no-op
    }

    override fun onResume() {
        super.onResume()
        // Cleared on every resume so that, after coming back to this screen, a new tap can
        // navigate again.
        navigating = false
    }

    override fun saveState(outState: Bundle) {
        // no-op
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(stateKey, selectedIndex)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(12, 21)
        titleView = findViewById(R.id.title_tv)
        subtitleView = findViewById(R.id.subtitle_tv)
        titleView?.text = getString(R.string.how_many_squats)
        subtitleView?.visibility = View.GONE
        // The main button is hidden because finishing a selection calls onNext directly.
        mainButton?.visibility = View.GONE

        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)

        val textSize =
            resources.getDimensionPixelSize(R.dimen.sp_20)
        val titleHeight =
            resources.getDimensionPixelSize(R.dimen.dp_94)
        val itemMargin = ScreenUtils.dp2px(this, 16f)
        val config = NormalItemConfig(
            showChoice = false,
            itemHeight = titleHeight,
            titleSize = textSize,
            titleMarginStart = itemMargin,
            isIcon = false
        )
        adapter = GuideAdapter2(config = config).apply {
            setOnSelectionListener(object : GuideAdapter2.SelectionListener {
                override fun onSelectionChanged(position: Int) {
                    items[position].let {
                        // Selecting position 2 sets selectedIndex to 2, and deselecting it sets -1
                        // again.
                        selectedIndex = if (it.isSelected) position else -1
                    }
                }

                override fun onSelectionFinished() {
                    // Blocks repeated finish callbacks from calling onNext and opening the next
                    // screen twice.
                    if (navigating) {
                        return
                    }
                    navigating = true
                    onNext()
                }
            })
        }
        recyclerView?.addItemDecoration(ItemOffsetDecoration())
        adapter.setItems(items)
        recyclerView?.adapter = adapter
    }

    override fun onBackPrepare() {
        // Going back stores -1, the same value that means no selection.
        UserPreferences.instance.setDayIndex(this, -1)
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun getButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun onNext() {
        super.onNext()
        // onNext stores false for this flag and onSkip stores true; both then save the index.
        OnboardingPrefs.instance.setDarkMode(false)
        saveSelectedIndex()
        jumpToActivity(targetActivity = BGuideTouchFloorActivity::class.java, extras = null)
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.instance.setDarkMode(true)
        saveSelectedIndex()
        jumpToActivity(targetActivity = BGuideTouchFloorActivity::class.java, extras = null)
    }

    override fun onDoubleOnclick(view: View) {
        // no-op
    }

    private fun saveSelectedIndex() {
        // Stores -1 when the user skips without choosing.
        UserPreferences.instance.setDayIndex(this, selectedIndex)
    }

    /**
     * Gives every item a top offset of zero, whatever its position.
     */
    class ItemOffsetDecoration : RecyclerView.ItemDecoration() {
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
