/*
 * Keeps one process-wide countdown whose length comes from remote config, or from a debug-only
 * value, and whose start is persisted as the AppPrefs coupon start time. resumeIfRemaining reads
 * that start and gets the time left from computeRemainingTime. If any time is left, startTimer
 * runs a FormattedCountdownTimer that ticks every 120 ms and fans each tick and the finish out to
 * registered TimerListeners. release cancels the timer, drops the context and clears the
 * observers; resumeIfRemaining then returns false until getInstance supplies a context again.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import app.common.StringDecoder
import app.config.RemoteConfigManager
import app.settings.AppPrefs
import app.settings.Prefs
import analytics.AppContextHolder
import logging.Logger
import java.util.Collections

/**
 * Singleton manager to provide and persist countdown timer state.
 * Observers register callbacks to react to ticks and timer completion.
 */
class CountdownManager private constructor(private var context: Context?) {

    /** Callback interface for listening to timer events */
    interface TimerListener {
        fun onTick(min: String, sec: String, mSec: String)
        fun onFinished()
    }

    companion object {
        private var instance: CountdownManager? = null

        /**
         * Reuses the existing instance but replaces its context on every call, which also restores
         * a context that release set to null.
         */
        fun getInstance(context: Context): CountdownManager =
            instance
                ?.also { it.context = context.applicationContext }
                ?: CountdownManager(context.applicationContext)
                    .also { instance = it }
    }

    private val observers =
        Collections.synchronizedSet(HashSet<TimerListener>())

    private var countDownTimer: FormattedCountdownTimer? = null
    private var savedEndTime: Long = 0L
    private var remainingMillis: Long = 0L

    private fun notifyTick(min: String, sec: String, mSec: String) {
        // Iterates over a copy so a listener can add or remove observers during its callback
        // without breaking the loop.
        for (listener in HashSet(observers)) {
            listener.onTick(min, sec, mSec)
        }
    }

    private fun notifyFinished() {
        for (listener in HashSet(observers)) {
            listener.onFinished()
        }
    }

    /**
     * Example with a total of 600000 and an endTime 10500 ms ago: diff is 589500, rounded down to
     * 589000. A diff of 400 becomes 1000. A diff of zero or less, or a diff of at least the total,
     * falls through: premium users get the full total and a stored start of 0, everyone else gets
     * 0. An endTime of 0 or less returns the total directly.
     */
    private fun computeRemainingTime(endTime: Long): Long {
        val configTime = if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(context) && Prefs.isFirstLaunch(context)) {
            StringDecoder.decode("", "")
        } else {
            RemoteConfigManager.getInstance(null).getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        // The config value must be decimal text; a null value or non-numeric text throws here.
        val totalMs = configTime!!.toLong()

        if (endTime <= 0L) return totalMs

        val now = System.currentTimeMillis()
        val diff = totalMs - (now - endTime)

        return when {
            diff in 1L..1000L -> 1000L
            diff in 1001L until totalMs -> diff / 1000 * 1000
            PremiumChecker.isPremium(AppContextHolder.getContext()) -> {
                AppPrefs.setCouponStartTime(context, 0L)
                totalMs
            }
            else -> 0L
        }
    }

    private fun startTimer() {
        countDownTimer?.let {
            if (it != null) it.cancel()
        }

        Logger.info("start down time = $remainingMillis")
        val timer = FormattedCountdownTimer(remainingMillis, 120L)
        countDownTimer = timer

        timer.setListener(object : FormattedCountdownTimer.TickListener {
            override fun onFinished() {
                notifyFinished()
                remainingMillis = 0L
            }

            override fun onTick(min: String, sec: String, mSec: String) {
                notifyTick(min, sec, mSec)
            }
        })

        countDownTimer?.start()
    }

    fun addObserver(listener: TimerListener) {
        if (!observers.contains(listener)) {
            observers.add(listener)
        }
    }

    /**
     * Returns true when a timer starts, or when the stored start lies in the future; in that case
     * no timer starts. On the first run the stored start is 0, so the current time is persisted
     * while savedEndTime stays 0, and the full configured length is used.
     */
    fun resumeIfRemaining(): Boolean {
        context?.let {
            savedEndTime = AppPrefs.getCouponStartTime(it)

            if (savedEndTime == 0L) {
                val endTime = System.currentTimeMillis()
                AppPrefs.setCouponStartTime(it, endTime)
            }

            if (System.currentTimeMillis() < savedEndTime) {
                remainingMillis = 0
                return true
            }

            remainingMillis = computeRemainingTime(savedEndTime)
            if (remainingMillis > 0L) {
                startTimer()
                return true
            }
        }
        return false
    }

    fun release() {
        countDownTimer?.let {
            if (it != null) it.cancel()
        }
        context = null
        observers.clear()
    }

}
