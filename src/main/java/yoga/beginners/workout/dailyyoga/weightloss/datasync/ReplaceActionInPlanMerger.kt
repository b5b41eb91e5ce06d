/*
 * Reconciles the per-plan action replacement maps from remote and local sync JSON and applies them
 * to every day's action list in mergedJson. merge handles each of the three fixed plan ids in
 * turn. For each plan it reads both maps, which pair an original action id with a ReplaceEntry,
 * and combines them by savedAt in mergeReplaceMaps. updateEditPlanSp then rewrites that plan's day
 * lists through applyReplacement, and finally the combined map is written to mergedJson and
 * EditReplaceWorkoutPlanSp. mergedJson is changed in place throughout.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import analytics.AppContextHolder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.avo.ActionListVo
import com.google.gson.reflect.TypeToken
import exercise.model.ExerciseVo
import java.lang.reflect.Type
import org.json.JSONObject
import app.common.StringDecoder
import workout.WorkoutManager
import workout.saveActions
import yoga.beginners.workout.dailyyoga.weightloss.activity.ActionIdSwitcher
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActionLevelConfig
import yoga.beginners.workout.dailyyoga.weightloss.utils.convertActionTime
import yoga.beginners.workout.dailyyoga.weightloss.utils.parseDayAndId
import yoga.beginners.workout.dailyyoga.weightloss.utils.CustomPlanPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.EditReplaceWorkoutPlanSp
import yoga.beginners.workout.dailyyoga.weightloss.utils.EditReplaceWorkoutPlanSp.ReplaceEntry

/**
 * 在进行计划合并时，本地新家的动作可能被其他动作替换了，最终需要将新加的动作替换成任何动作信息
 */
class ReplaceActionInPlanMerger {
    /**
     * Joined with a plan id to form the key under which that plan's replacement map is stored in
     * each JSON object.
     */
    private val keyPrefix = StringDecoder.decode("", "")

    /**
     * merge processes only these plan ids.
     */
    private val planIds = arrayOf(653L, 654L, 655L)

    /**
     * Returns the larger of the two, or default when value is null: (null, 30) gives 30, and (50,
     * 30) gives 50.
     */
    private fun maxOrDefault(value: Long?, default: Long): Long {
        if (value != null) {
            if (value >= default) {
                return value
            }
            return default
        } else {
            return default
        }
    }

    /**
     * The map is stored as a JSON string under key; when the key is absent, the fallback string is
     * parsed instead.
     */
    private fun readReplaceMap(
        remoteJson: JSONObject,
        typeOfReplaceMap: Type,
        gson: Gson,
        key: String
    ): Map<Int, ReplaceEntry> {
        val remoteReplaceMapJson = remoteJson.optString(key, StringDecoder.decode("", ""))
        return gson.fromJson(remoteReplaceMapJson, typeOfReplaceMap)
    }

    /**
     * Pools local and remote entries, sorts them by ascending savedAt and replays them so newer
     * entries override older ones. The sort is stable and remote entries are added last, so on
     * equal savedAt the remote entry for the same key wins.
     */
    private fun mergeReplaceMaps(
        localReplaceMap: Map<Int, ReplaceEntry>,
        remoteReplaceMap: Map<Int, ReplaceEntry>
    ): Map<Int, ReplaceEntry> {
        val mergedReplaceMap = LinkedHashMap<Int, ReplaceEntry>()
        
        // 创建一个列表来存储所有条目，然后按savedAt排序
        val allEntries = mutableListOf<Pair<Int, ReplaceEntry>>()
        
        // 添加本地条目
        if (!localReplaceMap.isNullOrEmpty()) {
            allEntries.addAll(localReplaceMap.toList())
        }
        
        // 添加远程条目
        if (!remoteReplaceMap.isNullOrEmpty()) {
            allEntries.addAll(remoteReplaceMap.toList())
        }
        
        // 按savedAt排序（从早到晚）
        if (allEntries.isNotEmpty()) {
            allEntries.sortWith(ReplaceEntryComparator())
            // 由久到新的顺序，新的会覆盖老的
            for ((actionId, entry) in allEntries) {
                mergedReplaceMap.forEach {
                    if(it.value.getActionId() == actionId) {
                        mergedReplaceMap[it.key] = entry
                    }
                }
                mergedReplaceMap[actionId] = entry
            }
        }
        
        return mergedReplaceMap
    }

    /**
     * Both ids must be in actionVoMap, or the non-null assertions throw. The original and the
     * replacement are each turned into list items for planId and passed to convertActionTime
     * before the replacement overwrites position index.
     */
    private fun applyReplacement(
        actionVoMap: HashMap<Int, ExerciseVo>,
        replaceActionId: Int,
        planId: Long,
        originalActionId: Int,
        actionList: MutableList<ActionListVo>,
        index: Int
    ) {
        val actionVo = actionVoMap[replaceActionId]!!
        val actionListVo = ActionLevelConfig.toActionListVo(actionVo, planId)
        val originActionVo = actionVoMap[originalActionId]!!
        val targetActionListVo = ActionLevelConfig.toActionListVo(originActionVo, planId)
        convertActionTime(targetActionListVo, actionListVo)
        actionList[index] = actionListVo
    }

    /**
     * Parses the day list stored under key and replaces every item whose actionId is a key of
     * replaceActionMap. Changed lists are persisted; the list is then always written back to
     * mergedJson.
     */
    private fun updateEditPlanSp(
        key: String,
        planId: Long,
        day: Int,
        replaceActionMap: Map<Int, ReplaceEntry>,
        actionVoMap: HashMap<Int, ExerciseVo>,
        mergedJson: JSONObject
    ) {
        val gson = GsonBuilder().create()

        val type = object : TypeToken<MutableList<ActionListVo>>() {}.type
        val json = mergedJson.optString(key, StringDecoder.decode("", ""))
        val list: MutableList<ActionListVo> = gson.fromJson(json, type)

        var hasChange = false  // 标记是否发生了替换
        var recentSavedAt: Long? = null
        replaceActionMap.forEach { (originalActionId, replaceEntry) ->
            repeat(list.size) { index ->
                val actionListVo = list[index]
                if (actionListVo.actionId == originalActionId) {
                    applyReplacement(
                        actionVoMap,
                        replaceEntry.getActionId(),
                        planId,
                        originalActionId,
                        list,
                        index
                    )
                    hasChange = true
                    // Tracks the newest savedAt among applied entries: entries saved at 100 and
                    // 250 leave 250.
                    recentSavedAt = maxOrDefault(recentSavedAt, replaceEntry.getSavedAt())
                }
            }
        }

        // 只有在发生替换时才保存
        if (hasChange) {
            // Ids are converted before saveActions stores the list for this plan and day.
            ActionIdSwitcher.toLegacyActionIds(list)
            val workoutManager = WorkoutManager.getInstance()
            workoutManager.saveActions(planId, day, list)
            // recentSavedAt is non-null here because it is set in the same step that sets
            // hasChange.
            CustomPlanPrefs.markPlanTimeIfOlder(planId, day, recentSavedAt!!)
        }

        // 将更新后的 list 序列化回 JSON 字符串并更新回 mergedJson
        val updatedJson = gson.toJson(list, type)
        mergedJson.put(key, updatedJson)
    }


    /**
     * Loads the exercise lookup once, then takes the day-list keys from the map parsed out of one
     * field of mergedJson. Each key is split by parseDayAndId into a plan id and a day, and only
     * keys belonging to the current plan are rewritten. The merged replacement map is stored after
     * all of that plan's days, even if no list changed.
     */
    fun merge(remoteJson: JSONObject, localJson: JSONObject, mergedJson: JSONObject) {
        val typeOfReplaceMap = object : TypeToken<Map<Int, ReplaceEntry>>() {}.type
        val gson = GsonBuilder().create()
        val workoutManager = WorkoutManager.getInstance()
        val actionVoMap = HashMap<Int, ExerciseVo>(workoutManager.loadActionMap(AppContextHolder.context))
        val jsonType = object : TypeToken<Map<String, Any>>() {}.type
        val hashMap: Map<String, Any> = gson.fromJson(mergedJson.optString(StringDecoder.decode("", ""), StringDecoder.decode("", "")), jsonType)
        val jsonSet = hashMap.keys
        planIds.forEach { planId ->
            val key = keyPrefix + planId
            val remoteReplaceMap = readReplaceMap(remoteJson, typeOfReplaceMap, gson, key)
            val localReplaceMap = readReplaceMap(localJson, typeOfReplaceMap, gson, key)
            val mergedReplaceMap = mergeReplaceMaps(localReplaceMap, remoteReplaceMap)
            jsonSet.forEach {
                val (jsonPlanId, day) = parseDayAndId(it)
                if (jsonPlanId != planId) {
                    // Acts as a continue: keys belonging to other plans are skipped.
                    return@forEach
                }
                updateEditPlanSp(it, jsonPlanId, day, mergedReplaceMap, actionVoMap, mergedJson)
            }

            val updatedReplaceMapJson = gson.toJson(mergedReplaceMap, typeOfReplaceMap)
            mergedJson.put(key, updatedReplaceMapJson)
            EditReplaceWorkoutPlanSp(planId).setReplaceMapJson(updatedReplaceMapJson)
        }
    }

    /**
     * 比较两个ReplaceEntry的大小，用于排序
     */
    private class ReplaceEntryComparator : Comparator<Pair<Int, ReplaceEntry>> {
        /**
         * Orders entries by ascending savedAt so the replay in mergeReplaceMaps goes from oldest
         * to newest.
         */
        override fun compare(a: Pair<Int, ReplaceEntry>, b: Pair<Int, ReplaceEntry>): Int {
            return a.second.getSavedAt().compareTo(b.second.getSavedAt())
        }
    }
}
