/*
 * Implements the search screen's presenter. setData stores the workout and workout-list maps.
 * search matches the trimmed query against their names, ignoring case, and builds result rows
 * whose title colours the match. The open methods launch the chosen item's screen from the
 * activity given at construction. Both maps start empty, so search finds nothing until setData has
 * run.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.common.StringDecoder
import com.google.gson.avo.module.DisSearchConfigAdapter
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import search.SearchPresenter
import yoga.beginners.workout.dailyyoga.weightloss.activity.DisSearchResultActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils

/**
 * The search of the library's search screen: workouts first, then workout lists, whose name holds the
 * query (any case). A workout opens its preview, a list the page of its workouts.
 */
class SearchPresenterImpl(private val activity: Activity) : SearchPresenter {

    private var workouts: Map<Long, WorkoutData> = emptyMap()
    private var workoutLists: Map<Long, WorkoutListData> = emptyMap()

    override fun setData(workouts: Map<Long, WorkoutData>, workoutLists: Map<Long, WorkoutListData>) {
        this.workouts = workouts
        this.workoutLists = workoutLists
    }

    /**
     * A blank query such as "  " trims to empty and returns an empty list. Otherwise every
     * matching workout comes before every matching list, and each group keeps its map's iteration
     * order.
     */
    override fun search(highlightColor: Int, query: String): List<DisSearchConfigAdapter.SearchResultVo?>? {
        val text = query.trim()
        if (text.isEmpty()) return emptyList()
        val results = ArrayList<DisSearchConfigAdapter.SearchResultVo?>()
        for (workout in workouts.values) {
            hit(workout, workout.name, text, highlightColor)?.let { results.add(it) }
        }
        for (list in workoutLists.values) {
            hit(list, list.name, text, highlightColor)?.let { results.add(it) }
        }
        return results
    }

    private fun hit(item: Any, name: String?, query: String, color: Int): DisSearchConfigAdapter.SearchResultVo? {
        if (name == null) return null
        // Only the first match is coloured. For the name "Morning Flow" and the query "flow",
        // start is 8 and the span covers 8 to 12.
        val start = name.indexOf(query, ignoreCase = true)
        if (start < 0) return null
        val title = SpannableString(name)
        title.setSpan(ForegroundColorSpan(color), start, start + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val vo = DisSearchConfigAdapter.SearchResultVo()
        vo.item = item
        vo.titleString = title
        return vo
    }

    /**
     * Both open methods start from the activity passed to the constructor, not from the context
     * passed in.
     */
    override fun openWorkout(context: Context, workout: WorkoutData) {
        WorkoutUtils.launchWorkoutIntro(activity, workout, 2, StringDecoder.decode("", ""), null, 8)
    }

    override fun openWorkoutList(context: Context, workoutList: WorkoutListData) {
        DisSearchResultActivity.start(activity, workoutList)
    }

    override fun exit(activity: Activity) {
        activity.finish()
    }
}
