/*
 * Chooses between two download plans by course, decides once per process whether free storage is
 * low, and keeps a teacher-type index and per-course unlock results in memory on this singleton.
 * storedIndex is loaded lazily from AppPrefs, so resetStoredIndex, which writes only prefs, leaves
 * an already loaded value unchanged. Locked courses pass isAllowedForId only after cacheResult has
 * stored true for them.
 */
package yoga.beginners.workout.dailyyoga.weightloss.data

import android.content.Context
import app.billing.BillingPriceHelper
import app.common.StringDecoder
import logging.Logger
import app.url.DownloadParam
import app.settings.AppPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings
import yoga.beginners.workout.dailyyoga.weightloss.utils.DeviceStorageHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger

object PlanVariantSelector {

    @JvmField
    val defaultLabel = StringDecoder.decode("", "")

    val primaryPlan = DownloadParam(
        path = StringDecoder.decode("", "")
    )

    val secondaryPlan = DownloadParam(
        path = StringDecoder.decode("", ""),
        remoteConfig = StringDecoder.decode("", ""),
        remoteTestConfig = StringDecoder.decode("", "")
    )

    private val plans = listOf(primaryPlan, secondaryPlan)

    /**
     * If both plan paths were equal, mapOf would keep only the later pair, under the secondary
     * name.
     */
    private val planNames = mapOf(
        primaryPlan.path to StringDecoder.decode("", ""),
        secondaryPlan.path to StringDecoder.decode("", "")
    )

    // -1: 未初始化, 0 或 1: 中间状态缓存
    private var memoryFlag = -1
    // -1: 未初始化, 0 或 1: 中间状态缓存
    private var storedIndex = -1

    // 存储结果缓存: Key 是 courseId, Value 是解锁状态 (true/false)
    private val resultCache = mutableMapOf<Long, Boolean>()

    fun getPlanNames(): Map<String, String> = planNames

    fun isLowMemoryDevice(context: Context): Boolean {

        val canFlush = AppSettings.dailyReminder && InstallationTokenLogger.debugEnabled

        // When both settings are on, the check returns false without reading storage or setting
        // memoryFlag.
        if (canFlush) {
            return false
        }

        if (memoryFlag == -1) {
            // Three divisions by 1024 turn bytes into GiB; 64 GiB total with 0.8 GiB free takes
            // the last branch and counts as low.
            val available = DeviceStorageHelper.getAvailableStorage().toFloat() / 1024 / 1024 / 1024
            val total = DeviceStorageHelper.getTotalStorage().toFloat() / 1024 / 1024 / 1024

            Logger.log("total=$total|available=$available")
            // The required free amount (in GiB) grows with the total size
            val lowMemory = if (total <= 1) {
                available < 0.1
            } else if (total <= 32) {
                available < 0.5
            } else {
                available < 1
            }
            // Cached for the life of the process, so later changes in free space are not seen.
            memoryFlag = if (lowMemory) 1 else 0
        }
        return memoryFlag == 1
    }

    fun resetStoredIndex(context: Context) {
        if (BillingPriceHelper.isPremiumUser(context).not()) {
            if (AppPrefs.getTeacherType(context) == 1) {
                AppPrefs.setTeacherType(context, 0)
            }
        }
    }

    fun getStoredIndex(context: Context): Int {
        // If prefs themselves hold -1, the sentinel stays and prefs are read again on every call.
        if (storedIndex == -1) {
            storedIndex = AppPrefs.getTeacherType(context)
        }
        return storedIndex
    }

    fun selectPlan(id: Long): DownloadParam {
        return if (CourseRecommender.isPrimaryCourse(id)) {
            primaryPlan
        } else {
            secondaryPlan
        }
    }

    fun getPlans(): List<DownloadParam> = plans

    fun isFeatureEnabled(context: Context): Boolean = false

    fun isAllowedForId(context: Context, id: Long): Boolean {
        return isAllowed(id)
    }

    private fun isAllowed(id: Long): Boolean {
        // Ids outside the locked list are always allowed; a locked id with no cached entry is
        // denied.
        if (CourseRecommender.getLockedCourseIds().contains(id)) {
            return resultCache[id] ?: false
        } else {
            return true
        }
    }

    fun setStoredIndex(index: Int) {
        storedIndex = index
    }

    /**
     * 更新指定课程的解锁状态缓存
     */
    fun cacheResult(id: Long) {
        val unlocked = CourseRecommender.isUnlocked(id)
        // Overwrites any earlier result for this id; entries are never removed.
        resultCache[id] = unlocked
    }
}
