/*
 * Builds the multi-select list of yoga types for the guide and mirrors each choice into the shared
 * selectedYogaTypes collection on WelcomeActivity's shared instance. goalItems is lateinit, so
 * initData has to run before initViews hands the list to levelAdapter. Each click flips the item's
 * flag and adds or removes its key in the shared collection. It also plays a click animation whose
 * end callback redraws that row, then enables continue only while at least one item is selected.
 * Both next and skip go to GuidePreferYogaLevelActivity.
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
 * Workout begin selection activity.
 */
class GuideWorkoutBeginActivity : BaseActivity() {
    private
    var titleView: TextView? = null

    private
    var recyclerView: RecyclerView? = null
    internal
    /**
     * Internal so that BeginWorkoutItemCallback can call notifyItemChanged on it once a row's
     * click animation ends.
     */
    lateinit var levelAdapter: MultiTypeAdapter
    private
    /**
     * These same objects are handed to levelAdapter, so flipping isSelected in the click listener
     * changes what the row shows at its next redraw.
     */
    lateinit var goalItems: List<GoalItem>

    public override
            /**
             * Return the layout resource ID.
             * Layout includes: title, recyclerview and next button.
             *
             * @return layout resource id
             */
    val layoutResId: Int
        get() = R.layout.activity_guide_recyclerview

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

    private
    /**
     * Returns the keys of the selected items in list order. An empty result means nothing is
     * chosen, and callers use that to disable continue.
     */
    fun getSelectedTitles(): List<String> {
        val result: MutableList<String> = ArrayList()
        for (i in goalItems.indices) {
            val item = goalItems.get(i)
            if (item.isSelected) {
                result.add(item.key)
            }
        }
        return goalItems.filter { it.isSelected }.map { it.key }
    }

    public override
    /**
     * Empties the shared collection, so the next initData builds every item unselected.
     */
    fun clearSelections() {
        WelcomeActivity.getSharedInstance().selectedYogaTypes.clear()
    }

    public override
    /**
     * The superclass runs first, then the page moves on to the level page.
     */
    fun onNextClicked() {
        super.onNextClicked()
        navigateTo(GuidePreferYogaLevelActivity::class.java, null)
    }

    public override

            /**
             * Called when skip occurs.
             */
    fun onSkipClicked() {
        // Skip leads to the same page as next and leaves the shared collection as it is.
        super.onSkipClicked()
        navigateTo(GuidePreferYogaLevelActivity::class.java, null)
    }

    /**
     * Initialize in-memory data.
     * 初始化业务数据对象
     *
     * @param bundle 初始参数
     */
    public override
    /**
     * Each item starts selected when the shared collection already contains its key, so choices
     * made earlier reappear. For example, if only the chair item's key is stored, only the second
     * row starts selected. Every item gets scale 0.8f.
     */
    fun initData(bundle: Bundle?) {
        goalItems = listOf(
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_classic_selected,
                getString(R.string.classic_yoga),
                WelcomeActivity.getSharedInstance().selectedYogaTypes
                    .contains(StringDecoder.decode("", "")),
                scale = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_chair_selected,
                getString(R.string.chair_yoga),
                WelcomeActivity.getSharedInstance().selectedYogaTypes
                    .contains(StringDecoder.decode("", "")),
                scale = 0.8f
            ),

            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_wall_selected,
                getString(R.string.wall_yoga),
                WelcomeActivity.getSharedInstance().selectedYogaTypes
                    .contains(StringDecoder.decode("", "")),
                scale = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_somatic_selected,
                getString(R.string.somatic_yoga),
                WelcomeActivity.getSharedInstance().selectedYogaTypes
                    .contains(StringDecoder.decode("", "")),
                scale = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_pilates_selected,
                getString(R.string.pilates_yoga),
                WelcomeActivity.getSharedInstance().selectedYogaTypes
                    .contains(StringDecoder.decode("", "")),
                scale = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_lazy_selected,
                getString(R.string.lazy_yoga),
                WelcomeActivity.getSharedInstance().selectedYogaTypes
                    .contains(StringDecoder.decode("", "")),
                scale = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_yogatype_stretching_selected,
                getString(R.string.stretching_yoga),
                WelcomeActivity.getSharedInstance().selectedYogaTypes
                    .contains(StringDecoder.decode("", "")),
                scale = 0.8f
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
        // These arguments match the place page's call except the third, which is 4 here and 3
        // there.
        initProgressHeader(3, 4, 4, 7, headPart)

        // findViewById may return null, so text is set only when the view exists.
        titleView = findViewById<TextView>(R.id.title_tv)
        if (titleView != null) {
            titleView!!.setText(getString(R.string.do_you_workout_begin))
        }
        TextStyler.styleDynamicGradientTitle(titleView, resources)

        // A LinearLayoutManager lays the rows out as a single vertical list.
        recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        if (recyclerView != null) {
            recyclerView!!.setLayoutManager(LinearLayoutManager(this))
        }

        levelAdapter = MultiTypeAdapter()

        if (recyclerView != null) {
            // Adds a gap of 12dp, converted to pixels, above every row except the one for which
            // the returned value is 0.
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
                            DensityUtils.dp2px(this@GuideWorkoutBeginActivity, 12f)
                    }
                }
            })
        }
        levelAdapter = MultiTypeAdapter()

        // Binds GoalItem rows using the dp_80 size, a text dimension chosen through
        // TextStyler.adjustDimenRes for sp_20, and the click listener below.
        levelAdapter.register(
            GoalItem::class.java,
            ItemBinder(
                resources.getDimensionPixelSize(R.dimen.dp_80),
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
                        // The flag is flipped before anything else, so the shared-collection
                        // update and the continue check below both see the new state.
                        item.isSelected = !item.isSelected
                        // The row is not refreshed right away. BeginWorkoutItemCallback calls
                        // notifyItemChanged for this position when the animation on lyt_parent
                        // ends.
                        AnimationHelper.playClickAnimation(
                            lyt_parent,
                            this@GuideWorkoutBeginActivity,
                            BeginWorkoutItemCallback(this@GuideWorkoutBeginActivity, position)
                        )

                        // Keeps the shared collection in step with the flag. A selected item's key
                        // is added and a deselected one's key is removed.
                        if (item.isSelected) {
                            WelcomeActivity.getSharedInstance().selectedYogaTypes.add(item.key)
                        } else {
                            WelcomeActivity.getSharedInstance().selectedYogaTypes.remove(item.key)
                        }

                        // This is recomputed from goalItems on every click. Deselecting the last
                        // chosen item turns continue off again.
                        setContinueEnabled(
                            !getSelectedTitles().isEmpty()
                        )
                    }
                })
        )
        // The adapter receives the same list instance that the click listener and
        // getSelectedTitles read.
        levelAdapter.setItems(goalItems)

        if (recyclerView != null) {
            recyclerView!!.setAdapter(levelAdapter)
        }

        // Sets the starting state from the restored flags. With nothing preselected, continue
        // stays disabled until the first click.
        setContinueEnabled(!getSelectedTitles().isEmpty())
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
    /**
     * Nothing is read from the bundle here. Selections are rebuilt from the shared collection in
     * initData.
     */
    fun restoreState(inState: Bundle) {
    }


    public override
    /**
     * Double clicks trigger no action on this page.
     */
    fun onDoubleOnclick(v: View) {
    }


    public override
    fun hasContinueButton(): Boolean {
        return true
    }
}
