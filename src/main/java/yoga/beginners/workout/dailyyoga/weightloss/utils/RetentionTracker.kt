/*
 * Reports a retention event and records first-launch data. recordLaunch stores, once each, a
 * version code and the first-open time. The version code is the installed version for new users
 * and 0 for others. reportRetention throttles calls to logRetention, which skips long-time users
 * and otherwise sends the retention label and a decoded string to EventLogger.logKeyValueEvent.
 * The label, the first date key and the day count are computed once and kept in fields for the
 * life of the process, so later preference changes do not affect them.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import analytics.EventLogger
import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.common.StringDecoder
import app.settings.AppPrefs
import java.util.Calendar
import java.util.TimeZone
import app.settings.MathUtils
import logging.Logger

object RetentionTracker {
    private val logTag = StringDecoder.decode(
        "",
        ""
    )
    /**
     * Starts at -1 so the first call always reports. Because Math.abs is used, moving the clock
     * back by more than ten minutes also triggers a report.
     */
    private var lastCheckTime: Long = -1

    /**
     * Together with the two fields below, -1 or null marks a value not yet computed. Each is
     * filled on first use and then reused.
     */
    private var daysSinceFirstOpen = -1
    private var retentionLabel: String? = null
    private var firstDateKey: Long = -1

    private fun toDateKey(timeMs: Long): Long {
        val cal = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode("", "")))
        cal.setTimeInMillis(timeMs)
        return calendarToDateKey(cal)
    }

    // Encodes the date as a yyyyMMdd number.
    private fun calendarToDateKey(cal: Calendar): Long {
        // YEAR y, zero-based MONTH m and DAY d give y*10000 + (m+1)*100 + d; for example, month
        // index 2 and day 5 contribute 305.
        return cal.get(Calendar.YEAR) * 10000L + (cal.get(Calendar.MONTH) + 1) * 100L + cal.get(
            Calendar.DAY_OF_MONTH
        )
    }

    private fun daysBetween(a: Long, b: Long): Int {
        val dayA = DateKeyConverter.toDayNumber(a)
        val dayB = DateKeyConverter.toDayNumber(b)
        // The difference of the converted values is divided by 86,400,000 and made absolute, so
        // argument order does not matter. For example, a difference of 129,600,000 gives 1.5
        // before MathUtils.roundToInt.
        val delta = Math.abs(1.0 * (dayB - dayA) / 86_400_000L)
        return MathUtils.roundToInt(delta)
    }

    private fun getFirstDateKey(context: Context): Long {
        // The check uses <= 0, so both the unset -1 and a zero count as not yet computed.
        if (firstDateKey <= 0) {
            val cal = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode("", "")))
            cal.setTimeInMillis(getFirstOpenTime(context))
            firstDateKey = calendarToDateKey(cal)
        }
        return firstDateKey
    }

    private fun getFirstOpenTime(context: Context): Long {
        return AppPrefs.getLong(
            context,
            StringDecoder.decode("", ""),
            0L
        )
    }

    private fun getSavedVersionCode(context: Context): Int {
        return AppPrefs.getInt(
            context,
            StringDecoder.decode("", ""),
            -1
        )
    }

    private fun isLongTimeUser(context: Context): Boolean {
        if (daysSinceFirstOpen < 0) {
            daysSinceFirstOpen = daysBetween(getFirstOpenTime(context), System.currentTimeMillis())
        }
        // A user first seen 36 days ago counts as long-time and is no longer reported.
        return daysSinceFirstOpen > 35
    }

    // Reports at most once every ten minutes.
    @JvmStatic
    fun reportRetention() {
        val now = System.currentTimeMillis()
        if (Math.abs(now - lastCheckTime) > 10 * 60 * 1000L) {
            lastCheckTime = now
            val context = AppContextHolder.getContext()
            logRetention(
                context,
                StringDecoder.decode("", "")
            )
        }
    }

    private fun logRetention(
        context: Context,
        eventName: String
    ) {
        // If recordLaunch has not stored a first-open time, the time reads as 0 and the gap spans
        // decades. The user is then cached as long-time for the rest of the process.
        if (isLongTimeUser(context)) return
        val label = getRetentionLabel()
        if (InstallationTokenLogger.debugEnabled) Log.e(logTag, "" + label)
        EventLogger.logKeyValueEvent(
            context,
            label,
            eventName
        )
    }

    fun getDayTag(): String = getRetentionLabel()

    fun getRetentionLabel(): String {
        if (TextUtils.isEmpty(retentionLabel)) {
            val context = AppContextHolder.getContext()
            val savedVersionCode = getSavedVersionCode(context)
            // Saved codes below 24 use 0 in place of the first date. These include 0 for existing
            // users and -1 when recordLaunch never ran, giving for example retention_0_0_1;
            // otherwise the label looks like retention_<yyyyMMdd>_30_0.
            val firstKey = if (savedVersionCode >= 24) getFirstDateKey(context) else 0
            retentionLabel =
                "retention_" + firstKey + "_" + savedVersionCode + "_" + if (UserPreferences.isFlagSet(
                        context
                    )
                ) 1 else 0
        }
        return "" + retentionLabel
    }

    fun recordLaunch(context: Context) {
        val savedVersionCode = getSavedVersionCode(context)
        var isFirstLaunch = false
        // -1 means no version code was ever saved. The value written here is what
        // getRetentionLabel later compares against 24.
        if (savedVersionCode == -1) {
            isFirstLaunch = true
            val version = if (AppPrefs.isNewUser(context)) {
                AppUtils.getAppVersion(context, context.packageName)
            } else {
                0
            }
            AppPrefs.setInt(
                context,
                StringDecoder.decode("", ""),
                version
            )
        }
        if (InstallationTokenLogger.debugEnabled) {
            val currentVersion = getSavedVersionCode(context)
            val info = if (currentVersion == 0) {
                "old user and version code = $currentVersion"
            } else if (isFirstLaunch) {
                " first open, new user and set version code $currentVersion"
            } else {
                " not first, new user and app version code $currentVersion"
            }
            Log.e(logTag, info)
            Logger.log(info)
        }
        var isFirstOpen = false
        // The first-open time is written only while it is still 0, so later launches keep the
        // original value read by getFirstDateKey and isLongTimeUser.
        if (getFirstOpenTime(context) == 0L) {
            isFirstOpen = true
            val now = System.currentTimeMillis()
            AppPrefs.setLong(
                context,
                StringDecoder.decode("", ""),
                now
            )
        }
        if (InstallationTokenLogger.debugEnabled) {
            val firstDate = toDateKey(getFirstOpenTime(context))
            val info = if (isFirstOpen) {
                " first open and set firstDateFormat $firstDate"
            } else {
                " not first and firstDateFormat $firstDate"
            }
            Log.e(logTag, info)
            Logger.log(info)
        }
    }
}
