/*
 * Shows a list of eight guide entries and stores the user's pick in the selection held by
 * WelcomeActivity's shared instance. initData builds the entries into levelItems and marks one as
 * selected when the stored selection equals that entry's decoded key. initViews hands the same
 * list to a LevelAdapter, installs its click listener, and attaches the adapter, an item animator
 * and a vertical linear layout manager to the RecyclerView. Each click either saves a key or
 * clears the selection, and the continue button is enabled only while the stored selection is
 * non-empty. Next and skip both open GuideDiscomfortActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import adapter.GuideItemAnimator as ItemAnimator
import ak.LevelAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bk.GuideItem
import sl.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuideDiscomfortActivity
import base.BaseActivity

class GuidePreferYogaLevelActivity : BaseActivity() {
    private var titleView: TextView? = null
    private var levelAdapter: LevelAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * The click handler reads this list by adapter position, so list index and adapter position
     * must stay aligned: index 0 holds id 1, and index 7 holds id 8.
     */
    private val levelItems: MutableList<GuideItem> = ArrayList()

    override fun initViews(savedInstanceState: Bundle?) {
        recyclerView = findViewById<RecyclerView?>(R.id.recycler_view)
        // Each base dimension goes through resolveDimen before getDimensionPixelSize turns it into
        // pixels for the adapter's three text sizes.
        val size: TextStyler = TextStyler
        levelAdapter = LevelAdapter(
            titleTextSize = resources.getDimensionPixelSize(size.resolveDimen(R.dimen.sp_20)),
            subtitleTextSize = resources.getDimensionPixelSize(size.resolveDimen(R.dimen.sp_18)),
            descTextSize = resources.getDimensionPixelSize(size.resolveDimen(R.dimen.sp_17)),
            textColor = ContextCompat.getColor(this, R.color.item_prefer_yoga_color_selector)
        )
        titleView = findViewById<TextView?>(R.id.title_tv)
        if (titleView != null) {
            titleView!!.setText(getString(R.string.program_title))
        }
        // The title text is set before styling, so applyStyle works on the final text.
        size.applyStyle(
            titleView,
            resources
        )
        // The adapter gets levelItems, the same list instance that initData fills and the click
        // listener indexes.
        if (levelAdapter != null) {
            levelAdapter!!.setItems(levelItems)
        }
        if (levelAdapter != null) {
            levelAdapter!!.setOnItemClickListener(object : LevelAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Positions index levelItems directly, so a position outside 0 to 7 would
                    // throw rather than return null.
                    val item: GuideItem? = levelItems.get(position)
                    if (item == null) return
                    // The item's isSelected flag, as it stands when the listener runs, decides
                    // whether a key is saved or the selection is cleared.
                    if (item.isSelected) {
                        val level: String
                        // Positions 0 to 3 have their own branches, and positions 4 to 7 share the
                        // else branch. For example, tapping the sixth row (position 5) takes the
                        // else branch.
                        when (position) {
                            0 -> level = StringDecoder.decode("", "")
                            1 -> level = StringDecoder.decode("", "")
                            2 -> level = StringDecoder.decode("", "")
                            3 -> level = StringDecoder.decode("", "")
                            else -> level = StringDecoder.decode("", "")
                        }
                        // The stored key is what initData later compares against when it decides
                        // which entry starts selected.
                        WelcomeActivity.Companion.getSharedInstance().saveSelection(level)
                    } else {
                        clearLevel()
                    }
                    // The continue state is recomputed after every click. After clearLevel stores
                    // an empty string, TextUtils.isEmpty returns true and continue is disabled.
                    setContinueEnabled(!TextUtils.isEmpty(WelcomeActivity.Companion.getSharedInstance().selection))
                }
            })
        }
        if (recyclerView != null) {
            // The adapter, the animator and the layout manager are each attached only when the
            // RecyclerView was found in the layout.
            recyclerView!!.setAdapter(levelAdapter)
        }
        if (recyclerView != null) {
            recyclerView!!.setItemAnimator(ItemAnimator())
        }
        if (recyclerView != null) {
            recyclerView!!.setLayoutManager(LinearLayoutManager(this))
        }
        // The initial continue state reflects any earlier stored selection, so returning to this
        // screen with a saved key enables continue straight away.
        setContinueEnabled(!TextUtils.isEmpty(WelcomeActivity.Companion.getSharedInstance().selection))
    }

    override fun clearLevel() {
        // Clearing stores an empty string rather than null, and the isEmpty checks treat both the
        // same way.
        WelcomeActivity.Companion.getSharedInstance().saveSelection("")
    }

    override fun onNextClicked() {
        super.onNextClicked()
        // Next and skip lead to the same screen, and neither passes extras.
        navigateTo(GuideDiscomfortActivity::class.java, null)
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        navigateTo(GuideDiscomfortActivity::class.java, null)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_prefer_level
    }

    override fun getTitleResId(): Int? {
        return R.string.guide_title_in4
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun hasContinueButton(): Boolean {
        return true
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun useEdgeToEdge(): Boolean {
        return true
    }

    override fun getPageTag(): String {
        return StringDecoder.decode("", "")
    }

    override fun initData(savedInstanceState: Bundle?) {
        val text: String = resources.getString(R.string.experience_level_title)
        highlightText(3, 4, 5, 7, text)

        // The selection is read once. Kotlin == compares string content, so a null selection
        // matches no entry and leaves every item unselected.
        val selectedLevel: String? = WelcomeActivity.Companion.getSharedInstance().selection

        // Ids run from 1 to 8 in insertion order, one more than each entry's list position.
        levelItems.add(
            GuideItem(
                1,
                selectedLevel == StringDecoder.decode("", ""),
                getString(R.string.beginner),
                getString(R.string.beginner_es),
                getString(R.string.beginner_des),
                0,
                R.drawable.ic_new_guide_familiar_evaluate_2
            )
        )
        levelItems.add(
            GuideItem(
                2,
                selectedLevel == StringDecoder.decode("", ""),
                getString(R.string.intermediate),
                getString(R.string.intermediate_es),
                getString(R.string.intermediate_des),
                0,
                R.drawable.ic_new_guide_familiar_evaluate_2
            )
        )
        levelItems.add(
            GuideItem(
                3,
                selectedLevel == StringDecoder.decode("", ""),
                getString(R.string.advanced),
                getString(R.string.advanced_es),
                getString(R.string.advanced_des),
                0,
                R.drawable.ic_new_guide_familiar_evaluate_2
            )
        )
        levelItems.add(
            GuideItem(
                4,
                selectedLevel == StringDecoder.decode("", ""),
                getString(R.string.flexibility),
                getString(R.string.flexibility_es),
                getString(R.string.flexibility_des),
                0,
                R.drawable.ic_new_guide_familiar_evaluate_2
            )
        )
        levelItems.add(
            GuideItem(
                5,
                selectedLevel == StringDecoder.decode("", ""),
                getString(R.string.full_body),
                getString(R.string.full_body_es),
                getString(R.string.full_body_des),
                0,
                R.drawable.ic_new_guide_familiar_evaluate_2
            )
        )
        levelItems.add(
            GuideItem(
                6,
                selectedLevel == StringDecoder.decode("", ""),
                getString(R.string.upper_body),
                getString(R.string.upper_body_es),
                getString(R.string.upper_body_des),
                0,
                R.drawable.ic_new_guide_familiar_evaluate_2
            )
        )
        levelItems.add(
            GuideItem(
                7,
                selectedLevel == StringDecoder.decode("", ""),
                getString(R.string.lower_body),
                getString(R.string.lower_body_es),
                getString(R.string.lower_body_des),
                0,
                R.drawable.ic_new_guide_familiar_evaluate_2
            )
        )
        levelItems.add(
            GuideItem(
                8,
                selectedLevel == StringDecoder.decode("", ""),
                getString(R.string.core),
                getString(R.string.core_es),
                getString(R.string.core_des),
                0,
                R.drawable.ic_new_guide_familiar_evaluate_2
            )
        )
    }

    /**
     * No pre-init work, double-click handling or state restore is done here, because the list's
     * selected state is rebuilt from the shared selection in initData.
     */
    override fun onPreInit() {
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun onRestoreState(savedInstanceState: Bundle) {
    }
}
