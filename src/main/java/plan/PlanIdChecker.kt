package plan

import com.google.android.utils.MyPlanDataHelper

/** Tells a plan the user made apart from the app's workouts. */
object PlanIdChecker {

    /** Whether [planId] names one of the user's own plans (one that is kept and not deleted). */
    @JvmStatic
    fun isPlanId(planId: Long): Boolean = MyPlanDataHelper.getPlan(planId) != null
}
