/*
 * Groups of feature-flag checks that decide whether to send an analytics event. Each `logGroup*`
 * method asks `RemoteConfigStore` about one, two or three flags, each time using the context from
 * `AppContextHolder`. For every flag that is true, it sends `EventLogger.logEvent` an event whose
 * name comes from `StringDecoder` and whose payload is the caller's `value`. The checks are
 * independent `if`s rather than `else if`, so one call can log several events. The object holds no
 * state, and the methods can be called in any order.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import analytics.EventLogger
import app.common.StringDecoder

object ConditionalEventLogger {
    /**
     * Checks three flags, so one call sends zero to three events. For example, if only the first
     * and third flags are true, the same `value` is logged twice under two event names.
     */
    fun logGroupOne(value: String) {
        if (RemoteConfigStore.isLanguageFallback(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
        // This runs even when the branch above has already logged, so the flags add events rather
        // than choosing one of them.
        if (RemoteConfigStore.isLanguageSecondary(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
        if (RemoteConfigStore.isPrimaryChannel(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    /**
     * Follows the same pattern as `logGroupOne`, with a different trio of flags; up to three
     * events per call.
     */
    fun logGroupTwo(value: String) {
        if (RemoteConfigStore.isTertiaryRegion(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
        if (RemoteConfigStore.isTertiaryChannel(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
        if (RemoteConfigStore.isQuaternaryChannel(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    /**
     * Also up to three events, one for each flag below that is true.
     */
    fun logGroupThree(value: String) {
        if (RemoteConfigStore.isSecondaryLanguage(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
        if (RemoteConfigStore.isLanguageDefault(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
        if (RemoteConfigStore.isLanguagePrimary(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    /**
     * Each method from here to the end of the object checks one flag, except `logGroupTen`, and so
     * logs at most one event.
     */
    fun logGroupFour(value: String) {
        if (RemoteConfigStore.isRegionDefault(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    fun logGroupFive(value: String) {
        if (RemoteConfigStore.isRegionPrimary(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    fun logGroupSix(value: String) {
        if (RemoteConfigStore.isRegionCodeDefault(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    fun logGroupSeven(value: String) {
        if (RemoteConfigStore.isRegionCodePrimary(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    fun logGroupEight(value: String) {
        if (RemoteConfigStore.isSecondaryChannel(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    fun logGroupNine(value: String) {
        if (RemoteConfigStore.isSecondaryRegion(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    /**
     * Checks two flags, so it can log up to two events for one `value`.
     */
    fun logGroupTen(value: String) {
        if (RemoteConfigStore.isFallbackChannel(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
        if (RemoteConfigStore.isFallbackRegion(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    fun logGroupEleven(value: String) {
        if (RemoteConfigStore.isSessionDefault(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }

    /**
     * The flag read here is also read by `toTitleCase`.
     */
    fun logGroupTwelve(value: String) {
        if (RemoteConfigStore.isSessionPrimary(AppContextHolder.getContext())) {
            EventLogger.logEvent(
                AppContextHolder.getContext(),
                StringDecoder.decode("", ""),
                value
            )
        }
    }
}
