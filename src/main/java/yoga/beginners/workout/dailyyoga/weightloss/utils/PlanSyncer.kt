package yoga.beginners.workout.dailyyoga.weightloss.utils

import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender

/**
 * The workouts recommended to the user, made anew from the user's answers by [sync] (after the
 * onboarding) and handed to whoever asks by [requestPlans].
 */
object PlanSyncer {

    /** A recommended workout. */
    class Item(val id: Long)

    interface Callback {
        fun onLoaded(types: List<Item>)
    }

    private var items: List<Item>? = null

    @JvmStatic
    fun sync(): List<Item> = CourseRecommender.getRecommendedCourses().map { Item(it) }.also { items = it }

    @JvmStatic
    fun requestPlans(callback: Callback) {
        callback.onLoaded(items ?: sync())
    }
}
