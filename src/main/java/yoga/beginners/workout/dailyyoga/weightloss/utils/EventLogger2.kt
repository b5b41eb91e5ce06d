package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import analytics.EventLogger

/**
 * Reports the screens' analytics events without a context at hand: each event goes out under its
 * own name, with the group of screens that sent it (and the purchase source, once set) as its value.
 * The numbered groups are ConditionalEventLogger's, which reports each only where its settings apply.
 */
object EventLogger2 {

    private var source: String = ""

    /** The purchase entry that the next events come from. */
    @JvmStatic
    fun setSource(source: String?) {
        this.source = source ?: ""
    }

    @JvmStatic fun logGroupOne(event: String?) = ConditionalEventLogger.logGroupOne(event ?: "")
    @JvmStatic fun logGroupTwo(event: String?) = ConditionalEventLogger.logGroupTwo(event ?: "")
    @JvmStatic fun logGroupThree(event: String?) = ConditionalEventLogger.logGroupThree(event ?: "")
    @JvmStatic fun logGroupFour(event: String?) = ConditionalEventLogger.logGroupFour(event ?: "")
    @JvmStatic fun logGroupFive(event: String?) = ConditionalEventLogger.logGroupFive(event ?: "")
    @JvmStatic fun logGroupSix(event: String?) = ConditionalEventLogger.logGroupSix(event ?: "")
    @JvmStatic fun logGroupSeven(event: String?) = ConditionalEventLogger.logGroupSeven(event ?: "")
    @JvmStatic fun logGroupTen(event: String?) = ConditionalEventLogger.logGroupTen(event ?: "")
    @JvmStatic fun logGroupEleven(event: String?) = ConditionalEventLogger.logGroupEleven(event ?: "")
    @JvmStatic fun logGroupTwelve(event: String?) = ConditionalEventLogger.logGroupTwelve(event ?: "")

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
