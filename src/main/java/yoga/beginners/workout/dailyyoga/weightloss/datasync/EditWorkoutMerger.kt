/*
 * Merges per-plan edit data from remote and local sync JSON. On each side, one decoded key holds a
 * Gson map from plan key to time, and each plan key holds that plan's string. Starting from local,
 * a plan that is newer on the remote side, or present only there, takes the remote time and
 * string. That string is also saved into the plan's EditedWorkoutPlanSp and the plan is marked
 * through CustomPlanPrefs. Finally the merged time map and every plan's string are put into
 * mergedJson.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import com.google.android.utils.EditedWorkoutPlanSp
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import app.common.StringDecoder
import org.json.JSONException
import org.json.JSONObject
import yoga.beginners.workout.dailyyoga.weightloss.utils.CustomPlanPrefs
import java.util.LinkedHashMap

class EditWorkoutMerger {
    @Throws(JSONException::class)
    fun merge(remoteJson: JSONObject, localJson: JSONObject, mergedJson: JSONObject) {
        // The TypeToken keeps the Map<String?, Long?> generic type for Gson, so times come back as
        // Long values.
        val map = object : TypeToken<Map<String?, Long?>?>() {
        }.type
        val gson: Gson = GsonBuilder().create()
        val sCustomWrokoutMap = StringDecoder.decode("", "")
        val remoteMap: Map<String?, Long?>? =
            gson.fromJson<Map<String?, Long?>?>(
            remoteJson.optString(sCustomWrokoutMap, StringDecoder.decode("", "")),
            map,
        )
        val localMap: Map<String?, Long?>? =
            gson.fromJson<Map<String?, Long?>?>(
            localJson.optString(sCustomWrokoutMap, StringDecoder.decode("", "")),
            map,
        )
        val mergeMap: MutableMap<String?, Long?> =
            LinkedHashMap<String?, Long?>()
        val actionMap: MutableMap<String?, String?> =
            LinkedHashMap<String?, String?>()

        // init merged from local
        mergeMap.putAll(localMap!!)
        // Local strings are collected up front so that plans where local wins are still written to
        // mergedJson at the end.
        for (planKey: String? in localMap.keys) {
            actionMap.put(planKey, localJson.optString(planKey!!, StringDecoder.decode("", "")))
        }

        // 远端中有比本地新的，合并
        for (planKey: String? in remoteMap!!.keys) {
            if (mergeMap.containsKey(planKey)) {
                val time = mergeMap.get(planKey)!!
                // The strict less-than means equal times keep the local string and skip the
                // preference writes.
                if (time < remoteMap.get(planKey)!!) {
                    mergeMap.put(planKey, remoteMap.get(planKey)!!)
                    actionMap.put(planKey, remoteJson.optString(planKey!!, StringDecoder.decode("", "")))

                    // 同步修改本地sp
                    val values: List<String> =
                        planKey.split(StringDecoder.decode("", ""))
                    val sp = EditedWorkoutPlanSp(
                        values[values.size - 2].toLong(),
                        values[values.size - 1].toInt(),
                    )
                    sp.saveActionsJson(actionMap.get(planKey)!!)
                    CustomPlanPrefs.markPlanTimeByKey(planKey)
                }
            } else {
                // Plans known only remotely are taken whole, with the same preference writes as
                // the newer-remote branch.
                mergeMap.put(planKey, remoteMap.get(planKey)!!)
                actionMap.put(planKey, remoteJson.optString(planKey!!, StringDecoder.decode("", "")))

                // 同步修改本地sp
                val values: List<String> =
                    planKey.split(StringDecoder.decode("", ""))
                val sp = EditedWorkoutPlanSp(
                    values[values.size - 2].toLong(),
                    values[values.size - 1].toInt(),
                )
                sp.saveActionsJson(actionMap.get(planKey)!!)
                CustomPlanPrefs.markPlanTimeByKey(planKey)
            }
        }

        // merge to merge json
        mergedJson.put(sCustomWrokoutMap, gson.toJson(mergeMap, map))
        // JSONObject.put replaces any value already stored under the plan key, so these strings
        // override what mergedJson held before.
        for (planKey: String? in actionMap.keys) {
            mergedJson.put(planKey!!, actionMap.get(planKey))
        }
    }
}
