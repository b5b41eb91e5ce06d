/*
 * Shows a single-choice list of workout places in the guide and stores the choice as workoutPlace
 * on WelcomeActivity's shared instance. initData marks the item whose key equals the saved place,
 * and initViews displays goalItems through levelAdapter. A click locks further clicks and plays an
 * animation. When the animation ends, PlaceSelectCallback calls updateSelection, refreshes the
 * whole adapter, stores the key and calls onNextClicked, which opens GuideWorkoutBeginActivity.
 * onResume releases the lock, so the list responds again after the user returns.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cj.MultiTypeAdapter
import fk.ItemBinder
import sl.AnimationHelper
import sl.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.GoalItem
import zj.BaseActivity
import zl.DensityUtils

/**
 * Select workout place activity.
 */
class GuideWorkoutPlaceActivity : BaseActivity() {
    private
    var titleView: TextView? = null

    private
    var recyclerView: RecyclerView? = null
    internal
    /**
     * Internal so that PlaceSelectCallback can call notifyDataSetChanged after updateSelection.
     */
    lateinit var levelAdapter: MultiTypeAdapter
    private
    lateinit var goalItems: List<GoalItem>

    internal
    /**
     * Sets each entry's flag to whether its key equals the clicked item's key. With distinct keys,
     * exactly one row ends up selected. Clicking the bed row, for example, clears the mat and
     * nothing rows. Entries that share a key would all be selected together.
     */
    fun updateSelection(item: GoalItem) {
        for (i in goalItems.indices) {
            val entry = goalItems.get(i)
            entry.isSelected = item.key == entry.key
        }
    }

    public override
    fun clearSelections() {
        // Resets the shared saved place.
        WelcomeActivity.getSharedInstance().workoutPlace = ""
    }

    public override
    /**
     * Besides the next button, PlaceSelectCallback calls this after a pick has been stored.
     */
    fun onNextClicked() {
        super.onNextClicked()
        navigateTo(GuideWorkoutBeginActivity::class.java, null)
    }

    public override

            /**
             * Called when skip occurs.
             */
    fun onSkipClicked() {
        // Skip moves on without storing a place.
        super.onSkipClicked()
        navigateTo(GuideWorkoutBeginActivity::class.java, null)
    }

    public override

            /**
             * Return the layout resource ID.
             * Layout includes: title, recyclerview and next button.
             *
             * @return layout resource id
             */
    val layoutResId: Int
        get() = R.layout.activity_guide_gender_select_new

    public override

            /**
             * Return the next button id.
             *
             * @return next button id
             */
    val nextButtonId: Int?
        get() = R.id.next_tv

    public override

            /**
             * Return the title resource ID.
             *
             * @return title res id.
             */
    val titleResId: Int?
        get() = R.string.need_more_energy

    public override
            /**
             * get current page screen name
             *
             * @return 页面名称
             */
    val pageTag: String
        get() = StringDecoder.decode("", "")

    public override
    fun initData(bundle: Bundle?) {
        // Select corresponding item according to the saved place
        val selectedPlace =
            WelcomeActivity.getSharedInstance().workoutPlace

        // Each item is selected only when its key equals the saved place. The description string
        // and scale 0.8f are passed positionally.
        goalItems = listOf(
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_where_mat_selected,
                getString(R.string.have_mat),
                selectedPlace.equals(StringDecoder.decode("", "")),
                getString(R.string.space_300_300),
                0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_where_bed_selected,
                getString(R.string.on_the_bed),
                selectedPlace.equals(StringDecoder.decode("", "")),
                getString(R.string.on_the_bed_desc),
                0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_where_no_selected,
                getString(R.string.nothing),
                selectedPlace.equals(StringDecoder.decode("", "")),
                getString(R.string.nothing_desc),
                0.8f
            )
        )
    }

    /**
     * Called before view instantiation.
     */
    public override
    fun onPreInit() {
    }

    /**
     * Initialize views.
     * 初始化View.
     *
     * @param bundle init parameters, init bundle may null when activity restore
     */
    public override
    fun initViews(bundle: Bundle?) {
        val headPart = resources.getString(R.string.succeed_in_workout)
        // Same header call as the begin page except the third argument.
        initProgressHeader(3, 4, 3, 7, headPart)

        // The back view may be absent, so it is hidden only when one is returned.
        val backView = this.getBackView()
        if (backView != null) {
            backView.setVisibility(View.GONE)
        }

        // This layout uses gender_title_tv for the title, unlike the begin page's title_tv.
        titleView = findViewById<TextView>(R.id.gender_title_tv)
        if (titleView != null) {
            titleView!!.setText(getString(R.string.where_workout))
        }
        TextStyler.styleDynamicGradientTitle(titleView, resources)

        recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        if (recyclerView != null) {
            recyclerView!!.setLayoutManager(LinearLayoutManager(this))
        }

        levelAdapter = MultiTypeAdapter()

        if (recyclerView != null) {
            // Gives every row except the one for which the returned value is 0 a 12dp top gap, the
            // same rule as the begin page.
            recyclerView!!.i(object : RecyclerView.ItemDecoration() {
                public override
                fun getItemOffsets(
                    outRect: Rect, view: View,
                    parent: RecyclerView, state: RecyclerView.State
                ) {
                    val position = parent.h0(view)
                    if (position == 0) {
                        outRect.top = 0
                    } else {
                        outRect.top =
                            DensityUtils.dp2px(this@GuideWorkoutPlaceActivity, 12f)
                    }
                }
            })
        }
        levelAdapter = MultiTypeAdapter()

        // Same binding as the begin page but with the dp_90 offset in place of dp_80.
        levelAdapter.register(
            GoalItem::class.java,
            ItemBinder(
                resources.getDimensionPixelOffset(R.dimen.dp_90),
                resources.getDimensionPixelOffset(TextStyler.adjustDimenRes(R.dimen.sp_20)),
                object : ItemBinder.ItemClickListener<GoalItem> {
                    public override
                    fun onItemClick(
                        item: GoalItem,
                        position: Int,
                        checkBox: View?,
                        lyt_parent: View?,
                        title_tv: TextView?
                    ) {
                        // Ignore further clicks until the page is resumed again
                        if (isClickLocked()) return
                        // Locking before the animation starts means taps during the animation
                        // cannot queue a second callback, store a second place or navigate twice.
                        setClickLocked(true)
                        // No selection is stored yet. All the work happens in PlaceSelectCallback
                        // when the animation on lyt_parent ends.
                        AnimationHelper.playClickAnimation(
                            lyt_parent,
                            this@GuideWorkoutPlaceActivity,
                            PlaceSelectCallback(this@GuideWorkoutPlaceActivity, item)
                        )
                    }
                })
        )
        // Unlike the begin page, continue is never toggled here, because choosing a place moves
        // straight on.
        levelAdapter.setItems(goalItems)

        if (recyclerView != null) {
            recyclerView!!.setAdapter(levelAdapter)
        }
    }

    public override
    fun useEdgeToEdge(): Boolean {
        return true
    }


    public override
    fun hasBackButton(): Boolean {
        return true
    }


    public override
    fun restoreState(inState: Bundle) {
    }


    public override
    fun onDoubleOnclick(v: View) {
    }

    override
    /**
     * The click lock is released only here. After the user comes back from the next page, clicks
     * work again, and the list's flags already reflect the stored choice.
     */
    fun onResume() {
        super.onResume()
        setClickLocked(false)
    }


    public override
    fun hasContinueButton(): Boolean {
        return true
    }
}
