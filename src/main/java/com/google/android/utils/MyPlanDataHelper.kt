/*
 * Looks up a saved training plan by id in a Gson map stored under my_training_plans_json, parsing
 * the whole map on each call. A plan that is missing or flagged deleted gives null. Otherwise the
 * plan gets its action list from MyPlanActionsSp, keyed by the absolute plan id.
 */
package com.google.android.utils

import android.content.Context
import android.content.SharedPreferences
import analytics.AppContextHolder
import analytics.SharedPrefsProvider
import com.google.gson.Gson
import com.google.gson.avo.MyTrainingPlan
import com.google.gson.reflect.TypeToken
import kotlin.math.abs

object MyPlanDataHelper {

    private fun getPrefs(): SharedPreferences {
        return SharedPrefsProvider.getStorageContext(AppContextHolder.getAppContext(), "my_training_plans").getSharedPreferences("my_training_plans", Context.MODE_PRIVATE)
    }

    /**
     * An empty store or a failed parse yields a new empty map.
     */
    private fun getMyTrainingPlansMap(): MutableMap<Long, MyTrainingPlan> {
        val json = getPrefs().getString("my_training_plans_json", "")
        if (json.isNullOrEmpty()) return HashMap()
        try {
            return Gson().fromJson(
                json,
                object : TypeToken<MutableMap<Long, MyTrainingPlan>?>() {}.type
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return HashMap()
        }
    }

    fun getPlan(planId: Long): MyTrainingPlan? {
        val plans = getMyTrainingPlansMap()
        if (plans.isEmpty()) return null

        val plan = plans[planId]
        if (plan == null) return null

        if (plan.isDeleted()) return null

        // abs makes ids -5 and 5 read the same action file, my_plan_actions_5; this list replaces
        // whatever actions the plan held.
        plan.setActions(MyPlanActionsSp(abs(planId)).getPlanActions())
        return plan
    }
}
