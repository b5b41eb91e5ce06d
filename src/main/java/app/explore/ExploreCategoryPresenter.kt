/*
 * Builds the list of body-part workout categories for the explore screen and shows it in a
 * horizontal RecyclerView whose item spacing depends on position. The constructor picks one of two
 * icon sets from a RemoteConfigStore flag and one of two title and icon sets from
 * WorkoutProgressUtils.isMale. It then binds the list to the view and wires item clicks. A click
 * maps its list position to a workout id, optionally logs events, and opens
 * ExploreMoreWorkoutsActivity.
 */
package app.explore

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import app.common.StringDecoder
import app.explore2.ExploreAdapter
import app.settings.WorkoutProgressUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.ExploreMoreWorkoutsActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.LabeledItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore

/**
 * All setup runs inside init, so the passed view must already contain the gender-specific recycler
 * view when this presenter is created.
 */
class ExploreCategoryPresenter(private var view: View?, private var context: Context?, gender: String, source: Int) {
    /**
     * Holds exactly four entries after setup; the adapter is given this same list.
     */
    private val exploreItems: ArrayList<LabeledItem> = ArrayList()
    private var adapter: ExploreAdapter? = null
    /**
     * The category ids double as the positions compared against in onItemClicked.
     */
    private val legsCategoryId = 0
    private val absCategoryId = 1
    private val armsCategoryId = 2
    private val fullBodyCategoryId = 4
    private var gender: String = ""
    private var sourceType = -1
    private var recyclerView: RecyclerView? = null
    /**
     * Kept so a later addItemDecoration call can remove the previous spacing before adding a new
     * one.
     */
    private var itemDecoration: ItemDecoration? = null

    /**
     * Items must be filled before initViews, because bindRecyclerView measures titles and creates
     * the adapter from them.
     */
    init {
        this.gender = gender
        this.sourceType = source
        setupItems()
        initViews()
    }

    private fun setupItems() {
        if (context == null) {
            addMaleItems()
            return
        }
        // Chooses the icon set: when the flag is false, the default icons are used; when it is
        // true, the "_b" variants are used.
        if (!RemoteConfigStore.isSessionPrimary(context!!)) {
            addMaleItems()
        } else {
            addAlternateItems()
        }
    }

    /**
     * Clears first, so calling it again replaces the list instead of adding four more entries.
     */
    private fun addMaleItems() {
        exploreItems.clear()
        if (WorkoutProgressUtils.isMale(context)) {
            exploreItems.add(LabeledItem(R.drawable.ic_explore_leg_man, context!!.resources.getString(R.string.butt_leg), legsCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_belly_male, context!!.resources.getString(R.string.abs), absCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_arm_man, context!!.resources.getString(R.string.arm), armsCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_fullbody_man, context!!.resources.getString(R.string.full_body), fullBodyCategoryId))
        } else {
            exploreItems.add(LabeledItem(R.drawable.ic_explore_butt, context!!.resources.getString(R.string.butt_leg), legsCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_belly_woman, context!!.resources.getString(R.string.belly), absCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_arm_woman, context!!.resources.getString(R.string.arm), armsCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_fullboay_woman, context!!.resources.getString(R.string.full_body), fullBodyCategoryId))
        }
    }

    /**
     * Matches addMaleItems except for the icons and for the female belly entry, which uses the abs
     * title here.
     */
    private fun addAlternateItems() {
        exploreItems.clear()
        if (WorkoutProgressUtils.isMale(context)) {
            exploreItems.add(LabeledItem(R.drawable.ic_explore_leg_man_b, context!!.resources.getString(R.string.butt_leg), legsCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_belly_male_b, context!!.resources.getString(R.string.abs), absCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_arm_man_b, context!!.resources.getString(R.string.arm), armsCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_fullbody_man_b, context!!.resources.getString(R.string.full_body), fullBodyCategoryId))
        } else {
            exploreItems.add(LabeledItem(R.drawable.ic_explore_butt_b, context!!.resources.getString(R.string.butt_leg), legsCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_belly_woman_b, context!!.resources.getString(R.string.abs), absCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_arm_woman_b, context!!.resources.getString(R.string.arm), armsCategoryId))
            exploreItems.add(LabeledItem(R.drawable.ic_explore_fullboay_woman_b, context!!.resources.getString(R.string.full_body), fullBodyCategoryId))
        }
    }

    private fun initViews() {
        bindRecyclerView()
        setupItemClickListener()
    }

    private fun bindRecyclerView() {
        // Any gender value other than GENDER_MALE falls through to the second recycler view id.
        if (gender == GENDER_MALE) {
            recyclerView = view!!.findViewById(R.id.lable_recyclerview_male)
        } else {
            recyclerView = view!!.findViewById(R.id.lable_recyclerview_remale)
        }
        // The first item with the longest title is handed to the adapter
        var longestItem: LabeledItem? = null
        // Only a strictly longer title replaces the current pick, so on a tie the earlier item
        // wins. For example, of two three-letter titles, the first one is kept.
        for (item in exploreItems) {
            if (longestItem == null || longestItem.title.length < item.title.length) {
                longestItem = item
            }
        }
        // Stays empty only when the list is empty.
        var labelSize = ""
        if (longestItem != null) {
            labelSize = longestItem.title
        }
        // This must run before setupItemClickListener, which does nothing while adapter is null.
        adapter = ExploreAdapter(exploreItems, labelSize)
        val recyclerView = recyclerView!!
        setLinearLayoutManager(recyclerView)
        addItemDecoration(recyclerView)
        recyclerView.adapter = adapter
    }

    /**
     * Sets horizontal gaps by adapter position. For four items, position 0 gets outerSpacing on
     * the left, positions 1 and 2 get innerSpacing on the left, and position 3 gets innerSpacing
     * on the left plus outerSpacing on the right.
     */
    class SpacingItemDecoration(private val outerSpacing: Int, private val innerSpacing: Int) : ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            try {
                val adapterPosition = parent.getChildAdapterPosition(view)
                // With a single item, position 0 matches here first, so it gets no right-hand
                // outer gap.
                if (adapterPosition == 0) {
                    outRect.left = outerSpacing
                } else if (adapterPosition >= parent.adapter!!.itemCount - 1) {
                    outRect.right = outerSpacing
                    outRect.left = innerSpacing
                } else {
                    outRect.left = innerSpacing
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun addItemDecoration(recyclerView: RecyclerView) {
        // Removing the earlier decoration keeps offsets from stacking when this runs more than
        // once on the same list.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration!!)
        }
        // Dimensions are converted to pixels by getDimension and truncated to whole pixels.
        val outerSpacing = context!!.resources.getDimension(R.dimen.dp_20).toInt()
        val innerSpacing = context!!.resources.getDimension(R.dimen.dp_12).toInt()
        val decoration: ItemDecoration = SpacingItemDecoration(outerSpacing, innerSpacing)
        recyclerView.addItemDecoration(decoration)
        itemDecoration = decoration
    }

    private fun setupItemClickListener() {
        if (adapter!=null) {
            // The lambda passes this presenter to the static onItemClicked, which reads its
            // context, ids and sourceType.
            adapter?.setOnItemClickListener{ position -> onItemClicked(this, position) }
        }
    }

    private fun setLinearLayoutManager(recyclerView: RecyclerView) {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
        recyclerView.layoutManager = linearLayoutManager
    }

    /**
     * Every tracked name goes to both sendEvent and logEvent.
     */
    private fun trackEvent(eventName: String) {
        EventLogger2.sendEvent(eventName)
        EventLogger2.logEvent(eventName)
    }

    companion object {
        @JvmField
        val GENDER_MALE: String = StringDecoder.decode("", "")
        @JvmField
        val GENDER_FEMALE: String = StringDecoder.decode("", "")

        private fun onItemClicked(presenter: ExploreCategoryPresenter, position: Int) {
            val isMale = WorkoutProgressUtils.isMale(presenter.context)
            // Workout ids differ for the male and female variant of each category
            var categoryId = 0
            // Each id has a male and a female value four apart. For example, position 1 gives 601
            // for a male user and 605 otherwise. A position matching none of the ids leaves
            // categoryId at 0.
            if (position == presenter.legsCategoryId) {
                categoryId = if (isMale) 600 else 604
            } else if (position == presenter.absCategoryId) {
                categoryId = if (isMale) 601 else 605
            } else if (position == presenter.armsCategoryId) {
                categoryId = if (isMale) 602 else 606
            } else if (position == presenter.fullBodyCategoryId) {
                categoryId = if (isMale) 603 else 607
            }
            // Both events are recorded only for source type 2, before the activity starts.
            if (presenter.sourceType == 2) {
                presenter.trackEvent(StringDecoder.decode("", ""))
                presenter.trackEvent(StringDecoder.decode("", ""))
            }
            ExploreMoreWorkoutsActivity.start(presenter.context, categoryId, StringDecoder.decode("", ""), 2)
        }
    }
}
