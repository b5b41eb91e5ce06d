/*
 * Reads a plan's action list, stored as Gson JSON under the key plan_actions, from a preference
 * file named after the plan id.
 */
package com.google.android.utils

import android.content.Context
import android.content.SharedPreferences
import analytics.AppContextHolder
import analytics.SharedPrefsProvider
import com.google.gson.Gson
import com.google.gson.avo.ActionListVo
import com.google.gson.reflect.TypeToken

class MyPlanActionsSp(private val planId: Long) {

    private val prefsName = "my_plan_actions_$planId"

    private fun getPrefs(): SharedPreferences {
        return SharedPrefsProvider.getStorageContext(AppContextHolder.getAppContext(), prefsName).getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    fun getPlanActions(): List<ActionListVo?> {
        try {
            val json = getPrefs().getString("plan_actions", "")
            // Reading and parsing both sit inside the try, so any exception from either ends in
            // the empty list below.
            return Gson().fromJson(json, object : TypeToken<List<ActionListVo?>?>() {}.type)
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return ArrayList()
    }
}
