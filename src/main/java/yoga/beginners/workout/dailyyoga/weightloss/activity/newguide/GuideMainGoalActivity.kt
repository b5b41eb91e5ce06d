/*
 * Runs one step of the onboarding guide, showing a single-choice list of goals and storing the
 * chosen key through WelcomeActivity.sharedInstance. initData builds the GoalItem list and marks
 * the item whose key equals the stored main goal. initViews binds that list to a RecyclerView
 * through ItemListAdapter and a SelectItemBinder. A click moves the selection, saves the clicked
 * key, asks the adapter to redraw the old and new rows from an animation callback, and enables the
 * next button only while some item is selected. The lateinit goals list is the shared state, so
 * initData has to set it before initViews or a click reads it.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cj.ItemListAdapter

import fk.SelectItemBinder

import app.common.StringDecoder

import sl.AnimationHelper
import sl.TextStyler

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.GoalItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.toDisplayText

import zj.BaseActivity
import zl.DensityUtils

class GuideMainGoalActivity : BaseActivity() {
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: ItemListAdapter
    /**
     * Selection lives only in the isSelected flag of these items, and every selection method reads
     * or writes that flag in place.
     */
    private lateinit var goals: List<GoalItem>

    private fun collectSelectedTitles(): List<String> {
        val titles = ArrayList<String>()
        for (i in goals.indices) {
            val goal = goals[i]
            if (goal.isSelected) {
                titles.add(goal.key)
            }
        }
        // Returns keys rather than titles. An empty list means nothing is selected, which is the
        // only thing the callers test.
        return goals.filter { it.isSelected }.map { it.key }
    }

    private fun restoreSelections() {
        // Recomputes every flag from the stored main goal and overrides the flags passed to the
        // constructors, so an item is selected only when its key equals the stored value exactly.
        goals.forEach { it.isSelected = WelcomeActivity.sharedInstance.getMainGoal() == it.key }
    }

    // Selects only the given item and returns the index that was selected before
    private fun selectItem(item: GoalItem): Int {
        // Stays -1 when no item was flagged before the click. If several were flagged, the last
        // index wins. Example: index 2 flagged, then item 4 is clicked: the method returns 2, and
        // afterwards only index 4 is flagged.
        var selectedIndex = -1
        goals.forEachIndexed { index, goal ->
            if (goal.isSelected) {
                selectedIndex = index
            }
            goal.isSelected = item.key == goal.key
        }
        return selectedIndex
    }

    override fun clearSavedGoal() {
        WelcomeActivity.sharedInstance.saveMainGoal("")
    }

    override fun onNextClick() {
        super.onNextClick()
        // Base handling runs first, then GuideGoalMotivationActivity opens with no extras.
        navigateTo(GuideGoalMotivationActivity::class.java, null)
    }

    override fun onBackClick() {
        super.onBackClick()
        navigateTo(GuideGoalMotivationActivity::class.java, null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getTitleResId(): Int? {
        return 2131821297
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun initData(bundle: Bundle?) {
        goals = listOf(
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_weight_loss,
                getString(2131821654).toDisplayText(),
                WelcomeActivity.sharedInstance.getMainGoal() == StringDecoder.decode("", "")
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_recovery,
                getString(2131821216).toDisplayText(),
                WelcomeActivity.sharedInstance.getMainGoal() == StringDecoder.decode("", "")
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_relax_relief,
                getString(2131821220).toDisplayText(),
                WelcomeActivity.sharedInstance.getMainGoal() == StringDecoder.decode("", "")
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_flexibility,
                getString(2131820851).toDisplayText(),
                WelcomeActivity.sharedInstance.getMainGoal() == StringDecoder.decode("", "")
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_keep_fit,
                getString(2131820979).toDisplayText(),
                WelcomeActivity.sharedInstance.getMainGoal() == StringDecoder.decode("", "")
            )
        )
        restoreSelections()
    }

    override fun initListeners() = Unit

    override fun initViews(savedInstanceState: Bundle?) {
        setupGuideProgress(1, 4, 3, 6, resources.getString(2131820898))
        titleView = findViewById(R.id.title_tv)
        titleView?.setText(getString(2131821662))
        TextStyler.applyStyle(titleView, resources)

        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.setLayoutManager(LinearLayoutManager(this))
        (recyclerView?.getLayoutParams() as ConstraintLayout.LayoutParams).apply {
            // Applies the dp_28 dimension to both sides, then writes the params back so the layout
            // picks up the new margins.
            marginStart = resources.getDimensionPixelOffset(R.dimen.dp_28)
            marginEnd = resources.getDimensionPixelOffset(R.dimen.dp_28)
            recyclerView?.setLayoutParams(this)
        }

        adapter = ItemListAdapter()
        // Spacing above every item except the first
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                rect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                if (parent.h0(view) == 0) {
                    rect.top = 0
                } else {
                    rect.top = DensityUtils.dpToPx(this@GuideMainGoalActivity, 12f)
                }
            }
        })
        // This is the instance that is registered, filled and attached below.
        adapter = ItemListAdapter()
        adapter.register(
            GoalItem::class.java,
            SelectItemBinder<GoalItem>(object : SelectItemBinder.ItemBindCallback<GoalItem>() {
                override fun onItemClick(
                    item: GoalItem,
                    position: Int,
                    view: View?,
                    contentView: View?,
                    textView: TextView?
                ) {
                    // The flags are updated before the animation starts, so they already show the
                    // new choice when the rows are redrawn. The return value names the row that
                    // lost its selection.
                    val selectedIndex = selectItem(item)
                    AnimationHelper.playClickAnimation(
                        contentView,
                        this@GuideMainGoalActivity,
                        object : AnimationHelper.DialogCallback {
                            override fun refreshItems() {
                                // Clicking the row that was already selected changes no row, so no
                                // redraw is requested.
                                if (selectedIndex == position) {
                                    return
                                }
                                adapter.notifyItemChanged(selectedIndex)
                                adapter.notifyItemChanged(position)
                            }

                        }
                    )
                    // The key is saved and the next button updated inside this handler itself,
                    // whenever refreshItems later runs.
                    WelcomeActivity.sharedInstance.saveMainGoal(item.key)
                    setNextEnabled(collectSelectedTitles().isNotEmpty())
                }

            })
        )
        // Items are set before the adapter is attached, so the first layout already shows the
        // selection restored in initData.
        adapter.setItems(goals)
        recyclerView?.setAdapter(adapter)
        // Sets the first state of the next button from the restored flags, for example disabled
        // when the stored goal matches no key.
        setNextEnabled(collectSelectedTitles().isNotEmpty())

    }

    override fun showsHeader(): Boolean = true

    override fun isBackEnabled(): Boolean = true

    /**
     * The bundle is ignored because initData rebuilds the selection from the stored goal.
     */
    override fun restoreState(bundle: Bundle) = Unit

    override fun onDoubleOnclick(view: View) = Unit

    override fun isImmersive(): Boolean = true

    companion object
}
