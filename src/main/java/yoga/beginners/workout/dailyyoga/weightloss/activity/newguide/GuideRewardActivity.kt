/*
 * Lets the user toggle any number of five reward cards and keeps the chosen keys in the unlocked
 * list of WelcomeActivity.sharedInstance. initData builds the five GoalItem rows and marks each
 * one selected if its key is already in that list, so earlier picks reappear when the screen is
 * shown again. initViews binds the rows to a RecyclerView through e_2 and an ItemBinder. The
 * binder's click listener flips the item, animates its icon, updates the shared list and enables
 * the next button only while something is selected. Both the next button and goToNext open
 * GuideChangeLooksActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cj.e_2

import fk.ItemBinder

import sl.AnimationHelper
import sl.TextStyler

import app.common.StringDecoder

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.GoalItem

import zj.BaseActivity

import zl.DensityUtils

class GuideRewardActivity : BaseActivity() {

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Assigned in initViews; the click callback also reads it, to refresh a row after its
     * animation ends.
     */
    private lateinit var adapter: e_2
    /**
     * restoreSelections and initViews read this list, so it must be assigned first.
     */
    private lateinit var rewards: List<GoalItem>

    override fun onDoubleOnclick(v: View) {
    }

    override fun getAnalyticsName(): String {
        return StringDecoder.decrypt("", "")
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getToolbarTitleRes(): Int? {
        return R.string.TD_Beginner_Title
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun clearUnlocked() {
        // Empties only the shared list; the isSelected flags on rewards are left as they are.
        WelcomeActivity.sharedInstance.getUnlockedList().clear()
    }

    override fun goToNext() {
        super.goToNext()
        launchActivity(GuideChangeLooksActivity::class.java, null)
    }

    override fun onNextClicked() {
        super.onNextClicked()
        launchActivity(GuideChangeLooksActivity::class.java, null)
    }

    override fun initData(extras: Bundle?) {
        rewards = listOf(
            GoalItem(
                StringDecoder.decrypt("", ""),
                R.drawable.ic_reward_1,
                getString(R.string.TD_Gain),
                aspectRatio = 0.8f
            ),
            GoalItem(
                StringDecoder.decrypt("", ""),
                R.drawable.ic_reward_2,
                getString(R.string.TD_Leak),
                aspectRatio = 0.8f
            ),
            GoalItem(
                StringDecoder.decrypt("", ""),
                R.drawable.ic_reward_3,
                getString(R.string.TD_Stable),
                aspectRatio = 0.8f
            ),
            GoalItem(
                StringDecoder.decrypt("", ""),
                R.drawable.ic_reward_4,
                getString(R.string.TD_Discontinue),
                aspectRatio = 0.8f
            ),
            GoalItem(
                StringDecoder.decrypt("", ""),
                R.drawable.ic_reward_5,
                getString(R.string.TD_Rebound),
                aspectRatio = 0.8f
            )
        )
        // Runs after the list is built, so every flag mirrors membership of its key in the shared
        // list.
        restoreSelections()
    }

    override fun onPrepare() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Progress 12 of 13 follows the statement screens, whose steps 1 to 4 report 7 to 10.
        setStepProgress(4, 4, 12, 13, getString(R.string.td_step))
        titleView = findViewById(R.id.title_tv)
        titleView?.text = getString(R.string.TD_Maintain)
        TextStyler.applyTitleStyle(titleView, resources)
        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        adapter = e_2()
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The position from h0 decides the gap: 0 gets no top offset and any other
                // position gets 12 dp, so space appears only between rows.
                val pos = parent.h0(view)
                if (pos == 0) {
                    outRect.top = 0
                } else {
                    outRect.top = DensityUtils.dp(this@GuideRewardActivity, 12f)
                }
            }
        })
        adapter = e_2()
        // ItemBinder takes pixel sizes: dp_80 for the width and the scaled sp_20 for the text.
        adapter.e(GoalItem::class.java, ItemBinder(
            widthPx = resources.getDimensionPixelSize(R.dimen.dp_80),
            textSizePx = resources.getDimensionPixelOffset(
                TextStyler.scaledDimenRes(R.dimen.sp_20)
            ),
            listener = object : ItemBinder.ItemClickListener<GoalItem> {
                override fun onItemClick(
                    item: GoalItem,
                    position: Int,
                    holder: View,
                    iconView: View,
                    bgView: TextView
                ) {
                    // 切换选中状态
                    item.isSelected = !item.isSelected
                    // notifyItemChanged runs only in onAnimationDone, so the row redraws with its
                    // new selection state after the animation finishes.
                    AnimationHelper.playAnimation(
                        iconView,
                        this@GuideRewardActivity,
                        object : AnimationHelper.DialogCallback {
                            override fun onAnimationDone() {
                                adapter.notifyItemChanged(position)
                            }
                        })

                    // The shared list is updated at once, before the animation ends, so the
                    // next-button state below already reflects this tap.
                    if (item.isSelected) {
                        WelcomeActivity.sharedInstance.getUnlockedList().add(item.key)
                    } else {
                        WelcomeActivity.sharedInstance.getUnlockedList().remove(item.key)
                    }
                    // For example, deselecting the only selected card leaves an empty list and
                    // disables next.
                    setNextEnabled(collectUnlocked().isNotEmpty())
                }
            }
        ))
        adapter.g(rewards)
        recyclerView?.adapter = adapter
        // The initial state comes from the shared list, which restoreSelections has already
        // mirrored into the flags.
        setNextEnabled(hasUnlocked())
    }

    override fun shouldShowBanner(): Boolean {
        return true
    }

    override fun isTranslucent(): Boolean {
        return true
    }

    override fun onRestoreState(savedState: Bundle) {
    }

    override fun isBackEnabled(): Boolean {
        return true
    }

    /**
     * Returns the keys of the selected rewards in list order; selecting the second and fifth cards
     * gives their two keys.
     */
    private fun collectUnlocked(): List<String> {
        val list = mutableListOf<String>()
        for (i in rewards.indices) {
            val item = rewards[i]
            if (item.isSelected) {
                list.add(item.key)
            }
        }
        return rewards.filter { it.isSelected }.map { it.key }
    }

    /**
     * Sets each flag to true or false, so cards whose keys left the shared list are also cleared.
     */
    private fun restoreSelections() {
        rewards.indices.forEach { idx ->
            val item = rewards[idx]
            item.isSelected =
                WelcomeActivity.sharedInstance.getUnlockedList().contains(item.key)
        }
    }

    /**
     * Checks the shared list itself, not the isSelected flags on rewards.
     */
    fun hasUnlocked(): Boolean {
        return WelcomeActivity.sharedInstance.getUnlockedList().isNotEmpty()
    }

    companion object
}
