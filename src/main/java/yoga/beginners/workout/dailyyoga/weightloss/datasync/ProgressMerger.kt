/*
 * Reconciles workout progress records that sync payloads carry as a JSON string under a key from
 * StringDecoder. merge combines remote and local record lists per workout and day, keeps the side
 * with the later modifyTime, stores the result in ProgressPref and AppState, and returns it as
 * JSON. convertToLevelProgress and checkAndFixLevelProgress parse the record list inside one
 * JSONObject, tally per-day progress for the three workoutIds, and write back into that same
 * object a current day, the latest modifyTime and FinishedDayStore day keys for each.
 * checkAndFixLevelProgress writes only when some record is newer than its level's stored
 * plan_lock_progress value; the object keeps no state between calls.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import app.state.AppState
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import app.common.StringDecoder
import org.json.JSONObject
import yoga.beginners.workout.dailyyoga.weightloss.utils.FinishedDayStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.ProgressPref
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.ExerciseProgressVo

object ProgressMerger {


    /**
     * 若任一 level 的 ExerciseProgressVo modifyTime 比对应的 plan_lock_progress<level> 更新，
     * 则按 progress 重新计算三个 level 的当前天数并写回 remoteJson。
     */
    fun checkAndFixLevelProgress(remoteJson: JSONObject) {
        val progressStr = remoteJson.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        // The anonymous TypeToken keeps the generic list type at runtime, so Gson builds
        // ExerciseProgressVo elements rather than plain maps.
        val type = object : TypeToken<List<ExerciseProgressVo?>?>() {}.type
        val progressList = GsonBuilder().create().fromJson<List<ExerciseProgressVo>>(progressStr, type)

        // 修复 level progress 数据
        var lastPlanLockDayLocalBeginner = getPlanLockProgress(remoteJson, 0)
        var lastPlanLockDayLocalIntermediate = getPlanLockProgress(remoteJson, 1)
        var lastPlanLockDayLocalPro = getPlanLockProgress(remoteJson, 2)

        // Every day 0..29 starts at 0 progress, so a day with no record counts as unfinished; a
        // record whose day is outside 0..29 adds an extra key.
        val beginnerDone: MutableMap<Int, Int> = (0..29).associateWith { 0 }.toMutableMap()
        val intermediateDone: MutableMap<Int, Int> = (0..29).associateWith { 0 }.toMutableMap()
        val proDone: MutableMap<Int, Int> = (0..29).associateWith { 0 }.toMutableMap()

        var isBeginnerNewer = false
        var isIntermediateNewer = false
        var isProNewer = false

        // -1 means no record seen yet; a level with no records has -1 written back as its latest
        // time.
        var beginnerHighestModifyTime = -1L
        var intermediateHighestModifyTime = -1L
        var proHighestModifyTime = -1L

        for (vo in progressList) {
            val day = vo.day
            val progress = vo.progress
            val levelStatus = vo.workoutId

            // Records whose workoutId is not 653, 654 or 655 are skipped entirely.
            if (levelStatus == 653L) {
                if (beginnerHighestModifyTime == -1L) beginnerHighestModifyTime = vo.modifyTime
                else if (beginnerHighestModifyTime < vo.modifyTime) beginnerHighestModifyTime =
                    vo.modifyTime
                // The comparison is strict, so a record stamped exactly at the lock time does not
                // trigger a rewrite.
                if (vo.modifyTime > lastPlanLockDayLocalBeginner) isBeginnerNewer = true
                // If the list holds two records for the same day, the later one in list order
                // wins, whatever their modifyTime.
                beginnerDone[day] = progress
            } else if (levelStatus == 654L) {
                if (intermediateHighestModifyTime == -1L) intermediateHighestModifyTime =
                    vo.modifyTime
                else if (intermediateHighestModifyTime < vo.modifyTime) intermediateHighestModifyTime =
                    vo.modifyTime
                if (vo.modifyTime > lastPlanLockDayLocalIntermediate) isIntermediateNewer = true
                intermediateDone[day] = progress
            } else if (levelStatus == 655L) {
                if (proHighestModifyTime == -1L) proHighestModifyTime = vo.modifyTime
                else if (proHighestModifyTime < vo.modifyTime) proHighestModifyTime =
                    vo.modifyTime
                if (vo.modifyTime > lastPlanLockDayLocalPro) isProNewer = true
                proDone[day] = progress
            }
        }

        // Once any single level is newer, all three levels are recomputed and written, including
        // ones that were not newer.
        if (isBeginnerNewer || isIntermediateNewer || isProNewer) {
            // The current day is the smallest day below 100 progress; with days 0–4 at 100 and day
            // 5 at 40 it is 5, and if all thirty reach 100 minOrNull is null and 0 is used.
            val beginnerCurrentDay =
                beginnerDone.filter { it.value < 100 }.keys.minOrNull() ?: 0
            val intermediateCurrentDay =
                intermediateDone.filter { it.value < 100 }.keys.minOrNull() ?: 0
            val proCurrentDay =
                proDone.filter { it.value < 100 }.keys.minOrNull() ?: 0
            // JSONObject.put replaces any existing value under the same key, so earlier remote
            // values are overwritten.
            remoteJson.put(
                StringDecoder.decode("", ""),
                beginnerCurrentDay
            )
            remoteJson.put(
                StringDecoder.decode("", ""),
                beginnerHighestModifyTime
            )
            // The day keys are derived from the computed current day together with the level's
            // latest modifyTime.
            remoteJson.put(
                StringDecoder.decode("", ""),
                FinishedDayStore.buildDayKeys(beginnerCurrentDay, beginnerHighestModifyTime)
            )
            remoteJson.put(
                StringDecoder.decode("", ""),
                beginnerHighestModifyTime
            )
            remoteJson.put(
                StringDecoder.decode("", ""),
                intermediateCurrentDay
            )
            remoteJson.put(
                StringDecoder.decode("", ""),
                intermediateHighestModifyTime
            )
            remoteJson.put(
                StringDecoder.decode("", ""),
                FinishedDayStore.buildDayKeys(intermediateCurrentDay, intermediateHighestModifyTime)
            )
            remoteJson.put(
                StringDecoder.decode("", ""),
                intermediateHighestModifyTime
            )
            remoteJson.put(
                StringDecoder.decode("", ""),
                proCurrentDay
            )
            remoteJson.put(
                StringDecoder.decode("", ""),
                proHighestModifyTime
            )
            remoteJson.put(
                StringDecoder.decode("", ""),
                FinishedDayStore.buildDayKeys(proCurrentDay, proHighestModifyTime)
            )
            remoteJson.put(
                StringDecoder.decode("", ""),
                proHighestModifyTime
            )
        }
    }

    fun convertToLevelProgress(remoteJson: JSONObject) {
       
        val progressStr = remoteJson.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val type = object : TypeToken<List<ExerciseProgressVo?>?>() {}.type
        val progressList = GsonBuilder().create().fromJson<List<ExerciseProgressVo>>(
            progressStr, type
        )


        // Starting at 0 rather than -1 means a level with no records, or only non-positive times,
        // writes 0 as its latest time.
        var beginnerHighestModifyTime = 0L
        var intermediateHighestModifyTime = 0L
        var proHighestModifyTime = 0L

        val beginnerDone: MutableMap<Int, Int> = (0..29).associateWith { 0 }.toMutableMap()
        val intermediateDone: MutableMap<Int, Int> = (0..29).associateWith { 0 }.toMutableMap()
        val proDone: MutableMap<Int, Int> = (0..29).associateWith { 0 }.toMutableMap()

        for (p in progressList) {
            val day = p.day
            val progress = p.progress
            val levelStatus = p.workoutId
            // The when has no else branch, so records for other workoutIds leave all three tallies
            // untouched.
            when (levelStatus) {
                653L -> {
                    beginnerDone[day] = progress
                    if (p.modifyTime > beginnerHighestModifyTime) {
                        beginnerHighestModifyTime = p.modifyTime
                    }
                }

                654L -> {
                    intermediateDone[day] = progress
                    if (p.modifyTime > intermediateHighestModifyTime) {
                        intermediateHighestModifyTime = p.modifyTime
                    }
                }

                655L -> {
                    proDone[day] = progress
                    if (p.modifyTime > proHighestModifyTime) {
                        proHighestModifyTime = p.modifyTime
                    }
                }
            }
        }

        // 新手：计算最小未完成天数
        val beginnerCurrentDay =
            beginnerDone.filter { it.value < 100 }.keys.minOrNull() ?: 0

        // 中级：计算最小未完成天数
        val intermediateCurrentDay =
            intermediateDone.filter { it.value < 100 }.keys.minOrNull() ?: 0

        // 挑战：寻找待开启的最小天数（如果全完成则默认 0）
        val proCurrentDay =
            proDone.filter { it.value < 100 }.keys.minOrNull() ?: 0

        // Unlike checkAndFixLevelProgress, these writes happen on every call, with no comparison
        // against plan_lock_progress values.
        remoteJson.put(
            StringDecoder.decode("", ""),
            beginnerCurrentDay
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            beginnerHighestModifyTime
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            FinishedDayStore.buildDayKeys(beginnerCurrentDay, beginnerHighestModifyTime)
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            beginnerHighestModifyTime
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            intermediateCurrentDay
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            intermediateHighestModifyTime
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            FinishedDayStore.buildDayKeys(intermediateCurrentDay, intermediateHighestModifyTime)
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            intermediateHighestModifyTime
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            proCurrentDay
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            proHighestModifyTime
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            FinishedDayStore.buildDayKeys(proCurrentDay, proHighestModifyTime)
        )
        remoteJson.put(
            StringDecoder.decode("", ""),
            proHighestModifyTime
        )
    }

    /**
     * 处理并合并远程progress到本地存储
     */
    fun merge(remoteJson: JSONObject, localJson: JSONObject): String {

        // Both payloads are read under the same key, so both must hold a list in the same format.
        val remoteProgressStr = remoteJson.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val localProgressStr = localJson.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val type = object : TypeToken<List<ExerciseProgressVo?>?>() {}.type
        val gson = GsonBuilder().create()
        val remoteList = gson
            .fromJson<List<ExerciseProgressVo>>(remoteProgressStr, type)
        val localList = gson
            .fromJson<List<ExerciseProgressVo>>(localProgressStr, type)

        // associateBy keeps the last record for a repeated workoutId and day, so duplicates within
        // one list collapse before merging.
        val remoteMap = remoteList!!.associateBy { "${it.workoutId}-${it.day}-1000" }
        val localMap = localList!!.associateBy { "${it.workoutId}-${it.day}-1000" }

        val mergedMap = mutableMapOf<String, ExerciseProgressVo>()


        // The local keys are copied to a list up front, and the loop walks that copy rather than
        // the map.
        val allKeys = localMap.keys.toList()
        // Remote entries go in first, so remote wins by default, and the map's order is remote
        // order followed by local-only keys.
        mergedMap.putAll(remoteMap)
        for (key in allKeys) {
            if (!mergedMap.containsKey(key)) {
                val vo = localMap[key]!!
                mergedMap[key] = vo
            } else {
                // key 已存在时，取 modifyTime 更新的一方
                val localVo = localMap[key]!!
                val remoteVo = remoteMap[key]!!
                // Strict comparison: when both sides share a modifyTime, the remote record stays.
                if (localVo.modifyTime > remoteVo.modifyTime) {
                    mergedMap[key] = localVo
                }
            }
        }

        // 把合并后的 list 写回 ProgressPref，方便后续逻辑直接使用
        val mergedList = mergedMap.values.toList()
        // The merged list replaces the stored list, so later code reads merged data without
        // parsing again.
        ProgressPref.progressList = mergedList
        // putAll adds or overwrites entries but never removes keys in progressByKey that the merge
        // did not produce.
        AppState.getInstance().progressByKey.putAll(mergedMap)
        // Serialised with the same list type used for parsing, so the returned string can be read
        // back by the same fromJson call.
        return gson.toJson(mergedList, type)
    }

    /**
     * levelIndex is appended as-is, giving keys plan_lock_progress0 through plan_lock_progress2
     * for the three callers above.
     */
    private fun getPlanLockProgress(planDetailJson: JSONObject, levelIndex: Int): Long {
        val lockKey = "plan_lock_progress$levelIndex"

        val rawValue = planDetailJson.opt(lockKey)
        // Only a value that is already a Long is returned; anything else, including a missing key,
        // yields 0.
        return if (rawValue is Long) {
            rawValue
        } else {
            0L
        }
    }
}
