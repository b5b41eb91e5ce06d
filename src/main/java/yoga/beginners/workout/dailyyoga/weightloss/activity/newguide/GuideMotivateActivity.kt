/*
 * Runs one step of a guide flow: it shows eight goal cards in a vertical list and records the ones
 * the user picks. initData builds the goal list and pre-selects each card whose key is already in
 * the shared WelcomeActivity.sharedInstance.selectedGoals collection, so earlier choices come back
 * when the page is reopened. initViews then binds that list, so initData must have run first. Each
 * tap flips the card's flag, adds or removes its key in the shared collection, and enables the
 * next button only while at least one card is selected. Both next and skip move on to
 * GuideMainGoalActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import fk.ItemBinder
import sl.AnimationHelper
import sl.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuideMainGoalActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.GoalItem
import base.BaseActivity
import utils.DensityUtils

class GuideMotivateActivity : BaseActivity() {
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Built in initData; each item's selected flag is what getSelectedTitles reads, and reading
     * this before initData assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var goals: List<GoalItem>
    /**
     * Assigned in initViews; the click callback reaches it through the activity only after the
     * animation finishes.
     */
    private lateinit var adapter: MultiTypeAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv

    }

    override fun getTitleResId(): Int? {
        return R.string.milestone3_privacy_android_expanded_1651851473700
    }

    override fun getPageName(): String? {
        return StringDecoder.decode(
            "",
            ""
        )
    }

    /**
     * Empties the whole shared selectedGoals collection; goal items already built keep their
     * selected flags until initData rebuilds them.
     */
    override fun clearSavedGoal() {
        WelcomeActivity.sharedInstance.selectedGoals.clear()
    }

    override fun isBackEnabled(): Boolean {
        return true
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val s = resources.getString(R.string.select_at_least_one_goal_to_continue_btn_disabled)

        setupGuidePage(
            1,
            4,
            2,
            6,
            s
        )

        titleView = findViewById(R.id.title_tv)
        titleView?.setText(getString(R.string.motivate_welcome_title_android))

        TextStyler.applyTitleStyle(titleView, resources)

        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)


        recyclerView?.layoutManager = LinearLayoutManager(this)

        // 设置左右边距
        val layoutParams = recyclerView?.layoutParams as ConstraintLayout.LayoutParams
        // The cast just above targets a non-null type, so it throws if findViewById returned null
        // or the parent layout is not a ConstraintLayout.
        layoutParams.marginStart = resources.getDimensionPixelOffset(R.dimen.dp_28)
        layoutParams.marginEnd = resources.getDimensionPixelOffset(R.dimen.dp_28)
        // Setting layoutParams again makes the view request a new layout so the 28dp side margins
        // take effect.
        recyclerView?.layoutParams = layoutParams

        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // With eight cards, card 0 gets no top offset and cards 1 to 7 each get 12dp,
                // giving 12dp gaps between cards and none above the first; a view being removed
                // reports NO_POSITION (-1) and so also gets 12dp.
                val position = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    // 第一个Item的top为0
                    outRect.top = 0
                } else {
                    // 其他Item的top为12dp
                    outRect.top = DensityUtils.dpToPx(this@GuideMotivateActivity, 12f)
                }
            }
        })

        // The binder gets a card height from dp_80 and a text size from sp_20, each first passed
        // through TextStyler; getDimensionPixelSize rounds the height while
        // getDimensionPixelOffset truncates the text size.
        adapter = MultiTypeAdapter()
        adapter.register(
            GoalItem::class.java, ItemBinder(
                resources.getDimensionPixelSize(
                    TextStyler.adaptDimen(R.dimen.dp_80)
                ), resources.getDimensionPixelOffset(
                    TextStyler.adaptTextSize(
                        R.dimen.sp_20
                    )
                ),
                object : ItemBinder.ItemClickListener<GoalItem> {
                    override fun onItemClick(
                        item: GoalItem,
                        position: Int,
                        arrow: View?,
                        selectContent: View?,
                        title: TextView?
                    ) {
                        // The flag is flipped before the deferred rebind, so the rebind after the
                        // animation draws the new state.
                        item.selected = !item.selected
                        // 动画结束后再更新UI
                        val activity = this@GuideMotivateActivity
                        // Only the rebind waits for the animation; the shared collection and the
                        // next button below update at once, before it finishes.
                        AnimationHelper.animateThen(selectContent, activity, object : AnimationHelper.DialogCallback {
                            override fun onFinished() {
                                activity.adapter.notifyItemChanged(position)
                            }
                        } )
                        if (item.selected) {
                            WelcomeActivity.sharedInstance.selectedGoals.add(
                                item.key)
                        } else {
                            WelcomeActivity.sharedInstance.selectedGoals.remove(
                                item.key)
                        }

                        // Recomputed from the items' flags on every tap, so deselecting the last
                        // card disables next again.
                        setNextEnabled(getSelectedTitles().isNotEmpty())
                    }
                })
        )

        // Depends on goals already being set by initData.
        adapter.items = goals
        recyclerView?.adapter = adapter
        // Sets the starting state: if restored selections exist, next is enabled before any tap.
        setNextEnabled(getSelectedTitles().isNotEmpty())
    }

    override fun initData(savedInstanceState: Bundle?) {
        // All eight items use shapeWidthRatio 0.8f, and each one's selected flag is true only if
        // the shared collection already contains that item's key at the moment this list is built.
        goals = listOf(
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_look_better_selected,
                getString(R.string.look_better_naked),
                WelcomeActivity.sharedInstance.selectedGoals.contains(
                    StringDecoder.decode("", "")
                ),
                shapeWidthRatio = 0.8f

            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_get_shaped_selected,
                getString(R.string.best_shape),
                WelcomeActivity.sharedInstance.selectedGoals.contains(
                    StringDecoder.decode("", "")
                ),
                shapeWidthRatio = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_stay_young_selected,
                getString(R.string.stay_young),
                WelcomeActivity.sharedInstance.selectedGoals.contains(
                    StringDecoder.decode("", "")
                ),
                shapeWidthRatio = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_improve_health_selected,
                getString(R.string.improve_health),
                WelcomeActivity.sharedInstance.selectedGoals.contains(
                    StringDecoder.decode("", "")
                ),
                shapeWidthRatio = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_sleep_better_selected,
                getString(R.string.sleep_better),
                WelcomeActivity.sharedInstance.selectedGoals.contains(
                    StringDecoder.decode("", "")
                ),
                shapeWidthRatio = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_for_summer_selected,
                getString(R.string.for_summer),
                WelcomeActivity.sharedInstance.selectedGoals.contains(
                    StringDecoder.decode("", "")
                ),
                shapeWidthRatio = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_feel_self_love_selected,
                getString(R.string.feel_self_love),
                WelcomeActivity.sharedInstance.selectedGoals.contains(
                    StringDecoder.decode("", "")
                ),
                shapeWidthRatio = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_reduce_stress_selected,
                getString(R.string.reduce_stress),
                WelcomeActivity.sharedInstance.selectedGoals.contains(
                    StringDecoder.decode("", "")
                ),
                shapeWidthRatio = 0.8f
            )
        )
    }

    /**
     * Item clicks are wired inside initViews, so nothing is added here.
     */
    override fun initListeners() {
    }


    override fun onNextClick() {
        super.onNextClick()
        // Next passes no extras; the chosen keys travel only through the shared selectedGoals
        // collection.
        navigateTo(
            GuideMainGoalActivity::class.java,
            null
        )
    }

    override fun onSkipClick() {
        super.onSkipClick()
        // Skip leads to the same screen and does not clear the selections made here.
        navigateTo(
            GuideMainGoalActivity::class.java,
            null
        )
    }

    /**
     * Intentionally left empty.
     */
    override fun onDoubleOnclick(v: View) {

    }

    override fun shouldShowBanner(): Boolean {
        return true
    }

    override fun onRestoreState(savedInstanceState: Bundle) {

    }

    /**
     * Despite the name, this yields item keys rather than display titles.
     */
    private fun getSelectedTitles(): List<String> {
        val selectedKeys = ArrayList<String>()
        for (index in 0 until goals.size) {
            val goal = goals[index]
            if (goal.selected) {
                selectedKeys.add(goal.key)
            }
        }
        // The result keeps list order: if cards 2 and 5 are selected, it holds their two keys in
        // that order, and it is empty when none are selected.
        return goals.filter { it.selected }.map { it.key }
    }

    override fun isImmersive(): Boolean {
        return true
    }

    companion object
}
