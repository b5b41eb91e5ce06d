/*
 * Stores an edited action list for each plan id and index as a Gson JSON string under the key
 * plan_actions in its own preference file. Reads return an empty list when nothing is stored or
 * parsing fails. Writes use commit() when sync is true, which blocks until written, and apply()
 * otherwise.
 */
package com.google.android.utils

import android.content.Context
import android.content.SharedPreferences
import analytics.AppContextHolder
import analytics.SharedPrefsProvider
import com.google.gson.Gson
import com.google.gson.avo.ActionListVo
import com.google.gson.reflect.TypeToken

class EditedWorkoutPlanSp(private val planId: Long, private val planIndex: Int) {

    /**
     * Each planId and planIndex pair gets its own file, e.g. plan 7 with index 2 uses
     * custom_workout_plan_7_2.
     */
    private val prefsName = "custom_workout_plan_${planId}_${planIndex}"

    private fun getPrefs(): SharedPreferences {
        return SharedPrefsProvider.getStorageContext(AppContextHolder.getAppContext(), prefsName).getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    fun getPlanActions(): List<ActionListVo?> {
        val json = getPrefs().getString("plan_actions", "")
        if (json.isNullOrEmpty()) return ArrayList()
        try {
            return Gson().fromJson(json, object :
                TypeToken<List<ActionListVo?>?>() {}.type
            )
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return ArrayList()
    }

    /**
     * The string is stored as given, so it must be JSON that getPlanActions() can parse back into
     * the list.
     */
    fun saveActionsJson(actions: String, sync: Boolean = false) {
        if (sync) {
            getPrefs().edit().putString("plan_actions", actions).commit()
        } else {
            getPrefs().edit().putString("plan_actions", actions).apply()
        }
    }

    fun saveActions(actions: List<ActionListVo?>, sync: Boolean = false) {
        if (sync) {
            getPrefs().edit().putString("plan_actions", Gson().toJson(actions)).commit()
        } else {
            getPrefs().edit().putString("plan_actions", Gson().toJson(actions)).apply()
        }
    }
}
