/*
 * Keeps workout progress for all courses as one Gson map from courseId to WorkoutProgress, stored
 * under the key workout_progress_set and mirrored in an in-memory cache. getWorkoutProgressMap
 * parses the store only while the cache is empty, and the getters read through it. saveProgress
 * updates the map, replaces the cache and writes the whole map back.
 */
package com.google.android.utils

import android.content.Context
import android.content.SharedPreferences
import analytics.AppContextHolder
import analytics.SharedPrefsProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object WorkoutProgressSp {

    private val PREFS_NAME = "workout_progress_sp"

    /**
     * getWorkoutProgressMap returns this same map object, so a caller that changes the returned
     * map also changes the cache.
     */
    private var progressCache = mutableMapOf<Long, WorkoutProgress>()

    private fun getPrefs(): SharedPreferences {
        return SharedPrefsProvider.getStorageContext(AppContextHolder.getAppContext(), PREFS_NAME).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getProgress(courseId: Long): WorkoutProgress? {
        return getWorkoutProgressMap()[courseId]
    }

    // A finished day is reported as 0.
    @JvmStatic
    fun getPercent(courseId: Long, day: Int): Int {
        val progress = getDayProgress(courseId, day).progress
        return if (progress == 100) 0 else progress
    }

    @JvmStatic
    fun getDayProgress(courseId: Long, day: Int): DayProgress {
        val progress = getProgress(courseId)
        // A missing course, an empty day map or a missing day all give a zeroed DayProgress.
        if (progress == null || progress.dayProgress.isNullOrEmpty()) return DayProgress()

        return progress.dayProgress[day] ?: DayProgress()
    }

    @JvmStatic
    fun saveProgress(
        courseId: Long,
        day: Int = 0,
        curActionIndex: Int,
        totalActionCount: Int,
        sync: Boolean = false
    ) {
        // Integer percent, e.g. index 3 of 8 gives 3*100/8 = 37. An index of 8 or more gives 100,
        // and zero actions gives 0.
        val progress = when {
            totalActionCount == 0 -> 0
            curActionIndex >= totalActionCount -> 100
            else -> curActionIndex * 100 / totalActionCount
        }
        val dayProgress = DayProgress(
            progress = progress,
            curActionIndex = curActionIndex,
            totalActionCount = totalActionCount,
            saveTime = System.currentTimeMillis()
        )
        val progressMap = getWorkoutProgressMap()
        val workoutProgress = progressMap[courseId]
        // The course's existing day map is reused and changed in place, so the entries for other
        // days are kept.
        val dayProgressMap = workoutProgress?.dayProgress ?: HashMap()
        dayProgressMap[day] = dayProgress
        // lastProgressedDay becomes the day just saved, even when it is earlier than a day saved
        // before.
        progressMap[courseId] = WorkoutProgress(
            dayProgress = dayProgressMap,
            lastProgressedDay = day
        )
        progressCache = progressMap

        // The whole map for every course is written each time; commit() blocks until it is
        // written, apply() does not.
        if (sync) {
            getPrefs().edit().putString("workout_progress_set" , Gson().toJson(progressMap)).commit()
        } else {
            getPrefs().edit().putString("workout_progress_set" , Gson().toJson(progressMap)).apply()
        }
    }

    fun getWorkoutProgressMap(): MutableMap<Long, WorkoutProgress> {
        try {
            val json = getPrefs().getString("workout_progress_set", "")
            // While the stored map holds no courses the cache stays empty, so the string is
            // fetched and parsed again on every call.
            if (progressCache.isEmpty() && !json.isNullOrEmpty()) {
                progressCache = Gson().fromJson(
                    json,
                    object : TypeToken<MutableMap<Long, WorkoutProgress>>() {}.type
                )
            }
            return progressCache
        } catch (ex: Exception) {
            // A failed read returns a fresh empty map rather than the cache, so a following
            // saveProgress writes a map holding only that course.
            ex.printStackTrace()
        }
        return HashMap()
    }
}
