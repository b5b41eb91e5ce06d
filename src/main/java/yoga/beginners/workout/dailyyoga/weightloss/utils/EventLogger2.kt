package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import analytics.EventLogger

/**
 * Reports the screens' analytics events without a context at hand: each event goes out under its
 * own name, with the group of screens that sent it (and the purchase source, once set) as its value.
 */
object EventLogger2 {

    private var source: String = ""

    /** The purchase entry that the next events come from. */
    @JvmStatic
    fun setSource(source: String?) {
        this.source = source ?: ""
    }

    @JvmStatic fun logGroupOne(event: String?) = report("group_one", event)
    @JvmStatic fun logGroupTwo(event: String?) = report("group_two", event)
    @JvmStatic fun logGroupThree(event: String?) = report("group_three", event)
    @JvmStatic fun logGroupFour(event: String?) = report("group_four", event)
    @JvmStatic fun logGroupFive(event: String?) = report("group_five", event)
    @JvmStatic fun logGroupSix(event: String?) = report("group_six", event)
    @JvmStatic fun logGroupSeven(event: String?) = report("group_seven", event)
    @JvmStatic fun logGroupTen(event: String?) = report("group_ten", event)
    @JvmStatic fun logGroupEleven(event: String?) = report("group_eleven", event)
    @JvmStatic fun logGroupTwelve(event: String?) = report("group_twelve", event)

    @JvmStatic fun logAction(event: String?) = report("action", event)
    @JvmStatic fun record(event: String?) = report("record", event)
    @JvmStatic fun logPage(event: String?) = report("page", event)
    @JvmStatic fun logPageStart(event: String?) = report("page_start", event)
    @JvmStatic fun logPageView(event: String?) = report("page_view", event)
    @JvmStatic fun logStep(event: String?) = report("step", event)
    @JvmStatic fun logClick(event: String?) = report("click", event)
    @JvmStatic fun logUserEvent(event: String?) = report("user", event)
    @JvmStatic fun sendEvent(event: String?) = report("event", event)
    @JvmStatic fun logEvent(event: String?) = report(if (source.isEmpty()) "event" else source, event)
    @JvmStatic fun logPurchase(event: String?) = report(if (source.isEmpty()) "purchase" else source, event)

    private fun report(group: String, event: String?) {
        EventLogger.logEvent(AppContextHolder.getContext(), event, group)
    }
}
