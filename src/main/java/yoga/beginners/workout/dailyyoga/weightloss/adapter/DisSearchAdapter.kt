/*
 * Supplies the search screen's fixed tag groups and builds the tappable chips that open either a
 * single workout or a workout list. getConfigGroupList defines five titled groups by id, and
 * getWorkoutListDataMap loads and filters the list data for those ids. addFlowItemView draws each
 * ConfigItem as a chip, and a click on it goes to clickWorkout or clickWorkoutList. Both click
 * handlers rely on the inherited mActivity, and both close the soft keyboard after they navigate.
 */
package yoga.beginners.workout.dailyyoga.weightloss.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import app.common.StringDecoder
import com.google.android.ui.DisSearchActivity
import com.google.gson.avo.module.DisSearchConfigAdapter
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import explore.ExploreTracker
import explore.TypefaceProvider
import model.ConfigGroup
import model.ConfigItem
import workouts.Analytics
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.DisSearchResultActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils

class DisSearchAdapter(activity: DisSearchActivity?) :
    DisSearchConfigAdapter(activity) {
    /**
     * Builds a new list on each call. The first group holds single workouts by id, and the other
     * four hold workout lists with ids 380 to 396, the same ids that getWorkoutListDataMap keeps.
     */
    override fun getConfigGroupList(context: Context): ArrayList<ConfigGroup?>? {
        val configGroups = ArrayList<ConfigGroup?>()
        configGroups.add(
            ConfigGroup(
                R.string.hot,
                arrayOf<ConfigItem>(
                    ConfigItem.workoutItem(55L),
                    ConfigItem.workoutItem(42L),
                    ConfigItem.workoutItem(26L),
                    ConfigItem.workoutItem(45L),
                    ConfigItem.workoutItem(135L),
                    ConfigItem.workoutItem(132L)
                )
            )
        )
        configGroups.add(
            ConfigGroup(
                R.string.body_focus,
                arrayOf<ConfigItem>(
                    ConfigItem.workoutListItem(380L),
                    ConfigItem.workoutListItem(381L),
                    ConfigItem.workoutListItem(382L),
                    ConfigItem.workoutListItem(383L),
                    ConfigItem.workoutListItem(384L)
                )
            )
        )
        configGroups.add(
            ConfigGroup(
                R.string.intensity,
                arrayOf<ConfigItem>(
                    ConfigItem.workoutListItem(385L),
                    ConfigItem.workoutListItem(386L),
                    ConfigItem.workoutListItem(387L)
                )
            )
        )
        configGroups.add(
            ConfigGroup(
                R.string.duration,
                arrayOf<ConfigItem>(
                    ConfigItem.workoutListItem(388L),
                    ConfigItem.workoutListItem(389L),
                    ConfigItem.workoutListItem(390L),
                    ConfigItem.workoutListItem(391L)
                )
            )
        )
        configGroups.add(
            ConfigGroup(
                R.string.goal,
                arrayOf<ConfigItem>(
                    ConfigItem.workoutListItem(392L),
                    ConfigItem.workoutListItem(393L),
                    ConfigItem.workoutListItem(394L),
                    ConfigItem.workoutListItem(395L),
                    ConfigItem.workoutListItem(396L)
                )
            )
        )
        return configGroups
    }

    /**
     * Merges the inherited workout data with the given list data through
     * Analytics.loadWorkoutLists, then keeps only the search-group ids. A null map is passed on as
     * empty, but a null context throws at context!!.
     */
    override fun getWorkoutListDataMap(
        context: Context?,
        workoutListDataMap: Map<Long?, WorkoutListData?>?
    ): MutableMap<Long?, WorkoutListData?> {
        // The workout lists that the groups of getConfigGroupList name
        val allTabIds: MutableList<Long?> = mutableListOf<Long?>(
            *arrayOf<Long?>(380L, 381L, 382L, 383L, 384L, 385L, 386L, 387L, 388L, 389L, 390L, 391L, 392L, 393L, 394L, 395L, 396L)
        )
        val mergeWorkoutListData =
            Analytics.loadWorkoutLists(context!!, mWorkoutDataMap, (workoutListDataMap ?: emptyMap()) as Map<Long, WorkoutListData>)
        // Keep only the lists whose ids are in allTabIds
        val resultMap: MutableMap<Long?, WorkoutListData?> =
            LinkedHashMap<Long?, WorkoutListData?>()
        // The loop follows the merged map's order and the LinkedHashMap keeps it. For example,
        // merged keys 380, 500, 381 give a result of 380 then 381.
        for (entry in mergeWorkoutListData.entries) {
            if (allTabIds.contains(entry.key)) {
                resultMap.put(entry.key, entry.value)
            }
        }
        // The filtered map is also stored in the inherited field, so mWorkoutListDataMap holds the
        // same entries as the returned map.
        mWorkoutListDataMap = resultMap
        return resultMap
    }

    /**
     * Builds one chip: a ripple-backed LinearLayout that wraps a centred TextView of at most two
     * lines, with a height of at least dp_34. A null context or item throws at the !! checks.
     */
    override fun addFlowItemView(
        context: Context?,
        parent: ViewGroup?,
        item: ConfigItem?
    ): View {
        val container = LinearLayout(context)
        container.setBackgroundResource(R.drawable.explore_search_flow_item_bg_ripple)
        container.setGravity(Gravity.CENTER)
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        container.minimumHeight =
            context!!.getResources().getDimension(R.dimen.dp_34).toInt()
        val textView = TextView(context)
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        textView.gravity = Gravity.CENTER
        textView.maxLines = 2
        textView.setBackgroundResource(R.drawable.explore_search_flow_item_bg)
        textView.setTextColor(context.getResources().getColor(R.color.explore_search_group_content))
        // getDimension already returns pixels, so the size is set in px units to avoid scaling
        // sp_16 a second time.
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.getResources().getDimension(R.dimen.sp_16)
        )
        // Bold items use the system bold style; all other items use the shared regular face from
        // TypefaceProvider.
        if (item!!.isBold()) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        } else {
            textView.setTypeface(TypefaceProvider.instance().regular())
        }
        textView.setPadding(context.getResources().getDimension(R.dimen.dp_18).toInt(), 0, context.getResources().getDimension(R.dimen.dp_18).toInt(), 0)
        // The workout check comes first. An item that is neither a workout nor a workout list gets
        // a chip with no text.
        if (item.isWorkout) {
            textView.setText(item.workout().name)
        } else if (item.isWorkoutList) {
            textView.setText(item.workoutList().name)
        }
        container.addView(textView)
        // A click records the item's tag with ExploreTracker before navigating, and passes the
        // clicked view's context to the handlers.
        container.setOnClickListener(View.OnClickListener { view ->
            if (item == null) {
                return@OnClickListener
            }
            ExploreTracker.trackSearchClickTag(context, item.tag())
            if (item.isWorkout) {
                clickWorkout(view.context, item.workout())
            } else if (item.isWorkoutList) {
                clickWorkoutList(view.context, item.workoutList())
            }
        })
        return container
    }

    /**
     * Does nothing when mActivity is null. Otherwise it starts the workout with the fixed
     * arguments below and then hides the keyboard.
     */
    override fun clickWorkout(context: Context, workoutData: WorkoutData) {
        val activity = mActivity ?: return

        WorkoutUtils.startSingleWorkout(
            activity,
            workoutData,
            2,
            StringDecoder.decode("", ""),
            8
        )
        Companion.hideKeyboard(mActivity)
    }

    /**
     * Opens the result screen for the chosen list; like clickWorkout, it returns early when there
     * is no activity.
     */
    override fun clickWorkoutList(context: Context, workoutListData: WorkoutListData) {
        val activity = mActivity ?: return

        DisSearchResultActivity.start(activity, workoutListData)
        Companion.hideKeyboard(mActivity)
    }

    companion object {
        /**
         * Hides the soft keyboard using the window token of the activity's decor view. If the
         * service lookup gives null, nothing happens.
         */
        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(StringDecoder.decode("", "")) as InputMethodManager?
            imm?.hideSoftInputFromWindow(activity.getWindow().getDecorView().windowToken, 0)
        }
    }
}
