/*
 * Sends the funnel's analytics events. Each public method names one fixed event and passes its
 * argument through as the value, all through one private helper that gets the context from
 * AppContextHolder, so no caller needs a context.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import analytics.EventLogger

/** The analytics events of the way from the first start of a workout to paying: each reports its value. */
object FunnelTracker {

    /**
     * This works from anywhere once AppContextHolder is initialised, which MainApplication does at
     * start.
     */
    private fun report(event: String, value: String) =
        EventLogger.logEvent(AppContextHolder.getContext(), event, value)

    @JvmStatic
    fun logLevel(value: String) = report("funnel_level", value)

    @JvmStatic
    fun logLevelDetail(value: String) = report("funnel_level_detail", value)

    @JvmStatic
    fun logVariant(value: String) = report("funnel_variant", value)

    @JvmStatic
    fun logVariantGroup(value: String) = report("funnel_variant_group", value)

    @JvmStatic
    fun logStartOnce(value: String) = report("funnel_start_once", value)

    @JvmStatic
    fun logStart(value: String) = report("funnel_start", value)

    @JvmStatic
    fun logFirstWorkout(value: String) = report("funnel_first_workout", value)

    @JvmStatic
    fun logPaidStart(value: String) = report("funnel_paid_start", value)
}
