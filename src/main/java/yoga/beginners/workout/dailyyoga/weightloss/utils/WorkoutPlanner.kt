/*
 * Builds a substitute workout for one exercise by loading a cached exercise table, keeping only
 * candidates that can stand in for it, and then narrowing them either to five random picks or to
 * one random pick per level. createWorkout runs that pipeline and turns the result into a
 * level-sorted action list, while fillWorkout appends every remaining candidate, sorted by name,
 * to an existing list. Exercises and their frames travel as two HashMaps with the same keys, and
 * each narrowing step rewrites both maps in place so the keys stay in step. The shared
 * exerciseCache is replaced on every buildMatchedMaps call.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import app.cache.ActionCache
import app.common.StringDecoder
import exercise.model.ExerciseVo
import workout.WorkoutManager

import com.google.android.utils.ParameterizedTypeImpl
import com.google.gson.Gson
import com.google.gson.avo.ActionFrames
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import java.util.LinkedList

import kotlin.random.Random

/**
 * Holds the whole cached exercise table keyed by id, and is reloaded each time buildMatchedMaps
 * runs.
 */
private var exerciseCache: HashMap<Int, ExerciseVo>? = null

private fun buildMatchedMaps(exerciseId: Int): Pair<HashMap<Int, ExerciseVo>, HashMap<Int, ActionFrames>> {
    val cacheKey = ""
    val mmapKey = StringDecoder.decode("", "")
    exerciseCache =
        ActionCache.loadActionsByCode(AppContextHolder.getContext(), cacheKey, mmapKey) as HashMap<Int, ExerciseVo>

    // An unknown id leaves exercise null; collectMatches then adds nothing, and the !! below
    // throws.
    val exercise = exerciseCache!![exerciseId]

    val outExerciseVoMap = HashMap<Int, ExerciseVo>()
    val outActionFramesMap = HashMap<Int, ActionFrames>()
    collectMatches(exercise, exerciseCache!!, outExerciseVoMap, outActionFramesMap)

    if (exercise!!.isSpecialType()) {
        retainRandomFive(outExerciseVoMap, outActionFramesMap)
    } else {
        pickOnePerLevel(outExerciseVoMap, outActionFramesMap)
    }
    return Pair(outExerciseVoMap, outActionFramesMap)
}

/**
 * Keys come from allExerciseVoMap, but the stored values come from the manager's maps, so every
 * accepted key must exist in both loaded maps or !! throws.
 */
fun collectMatches(
    exercise: ExerciseVo?,
    allExerciseVoMap: HashMap<Int, ExerciseVo>,
    matchedExerciseVoMap: HashMap<Int, ExerciseVo>,
    matchedActionFrames: HashMap<Int, ActionFrames>
) {
    // The manager's maps are wrapped in new HashMaps, so the lookups below read copies of their
    // outer maps.
    val loadedExerciseVoMap = HashMap(WorkoutManager.getInstance().getExerciseVoMap(AppContextHolder.getContext()))
    val loadedActionFramesMap = HashMap(WorkoutManager.getInstance().getActionFramesMap(AppContextHolder.getContext()))
    if (exercise != null) {
        allExerciseVoMap.keys.forEach { localId ->
            val target = allExerciseVoMap[localId]
            if (!isExcluded(target, exercise)) {
                matchedExerciseVoMap[localId] = loadedExerciseVoMap[localId]!!
                matchedActionFrames[localId] = loadedActionFramesMap[localId]!!
            }
        }
    }
}

/**
 * Splits both idString values on the same delimiter and returns true at the first equal piece. For
 * example, pieces [a, b] and [b, c] share b, so the result is true.
 */
fun hasCommonTag(exercise: ExerciseVo, replacedExercise: ExerciseVo): Boolean {
    val spesList1 = exercise.idString.split(StringDecoder.decode("", "")).toTypedArray()
    val spesList2 = replacedExercise.idString.split(StringDecoder.decode("", "")).toTypedArray()

    for (string1 in spesList1) {
        for (string2 in spesList2) {
            if (string1 == string2) {
                return true
            }
        }
    }
    return false
}

fun createWorkout(
    actionParam: Long,
    exerciseId: Int
): WorkoutVo {
    val outputPair = buildMatchedMaps(exerciseId)
    val filteredExerciseVoMap = outputPair.first
    val filteredActionFrames = outputPair.second

    val dataList = ArrayList<ActionListVo>()
    filteredExerciseVoMap.values.toList().forEach {
        dataList.add(ActionLevelConfig.toActionListVo(it, actionParam))
    }

    // remark!! requires every kept exercise to have a remark; levelOf maps it to a comparable
    // level, and the sort puts lower levels first.
    if (dataList.size > 1) {
        dataList.sortWith(Comparator { a, b ->
            val aLevel = ActionLevelConfig.levelOf(filteredExerciseVoMap[a.actionId]?.remark!!)
            val bLevel = ActionLevelConfig.levelOf(filteredExerciseVoMap[b.actionId]?.remark!!)
            compareValues(aLevel, bLevel)
        })
    }

    return WorkoutVo(100000L, dataList, filteredActionFrames, filteredExerciseVoMap)
}

fun fillWorkout(
    filteredExerciseVoMap: HashMap<Int, ExerciseVo>,
    actionParam: Long,
    filteredActionFrames: HashMap<Int, ActionFrames>,
    vo: WorkoutVo?
): WorkoutVo {
    // vo must not be null. Its entries stay first in the result, in their original order.
    val dataList = vo!!.dataList
    val actionListSize = dataList.size

    var allExercises = filteredExerciseVoMap.values.toList()
    try {
        val gson = Gson()
        val json = gson.toJson(allExercises)
        // The JSON round trip rebuilds the list as new ExerciseVo objects, and on any failure the
        // original values are kept.
        allExercises = gson.fromJson<List<ExerciseVo>>(json, ParameterizedTypeImpl(ExerciseVo::class.java))!!
    } catch (e: Throwable) {
        // keep the unconverted list if the JSON round trip fails
    }

    val newActionList = ArrayList<ActionListVo>()
    newActionList.addAll(dataList)
    allExercises.sortedWith(Comparator { v1, v2 ->
        compareValues(v1.name, v2.name)
    }).forEach { item ->
        val actionListVo = ActionLevelConfig.toActionListVo(item, actionParam)
        var exist = false
        // Only the entries that came from vo are checked, so an exercise is skipped just when its
        // actionId is already in the original list.
        for (idx in 0 until actionListSize) {
            if (actionListVo.actionId == newActionList[idx].actionId) {
                exist = true
                break
            }
        }
        if (!exist) {
            newActionList.add(actionListVo)
        }
    }

    return WorkoutVo(100000L, newActionList, filteredActionFrames, filteredExerciseVoMap)
}

// true when the candidate can't stand in for the replaced exercise
private fun isExcluded(candidate: ExerciseVo?, replaced: ExerciseVo): Boolean {
    // A candidate with no name or introduce is always rejected.
    if (candidate?.name == null || candidate.name.isEmpty() || candidate.introduce == null || candidate.introduce.isEmpty()) {
        return true
    }
    if (candidate.id == replaced.id || candidate.name == replaced.name) {
        return true
    }
    // A candidate whose name has this keyword can replace only an exercise whose name also has it.
    if (candidate.name.contains(StringDecoder.decode("", "")) && !replaced.name.contains(StringDecoder.decode("", ""))) {
        return true
    }
    if (candidate.name.contains(StringDecoder.decode("", "")) && !replaced.name.contains(StringDecoder.decode("", ""))) {
        return true
    }
    // Going the other way, if the replaced name has either keyword, the candidate must contain at
    // least one of them.
    if (!candidate.name.contains(StringDecoder.decode("", "")) &&
        !candidate.name.contains(StringDecoder.decode("", "")) &&
        (replaced.name.contains(StringDecoder.decode("", "")) ||
                replaced.name.contains(StringDecoder.decode("", "")))
    ) {
        return true
    }
    if (candidate.isSpecialType() != replaced.isSpecialType()) {
        return true
    }
    // Otherwise the candidate must share at least one idString piece with the replaced exercise.
    return !hasCommonTag(candidate, replaced)
}

/**
 * Gathers every exercise whose remark equals levelId and copies one of them, chosen uniformly at
 * random, into both result maps. If no exercise matches, nothing is added.
 */
fun pickRandomByLevel(
    levelId: String,
    resourceExerciseVoMap: HashMap<Int, ExerciseVo>,
    resourceActionMap: HashMap<Int, ActionFrames>,
    resultExerciseMap: HashMap<Int, ExerciseVo>,
    resultActionMap: HashMap<Int, ActionFrames>
) {
    val filteredList = LinkedList<ExerciseVo>()
    resourceExerciseVoMap.entries.forEach { record ->
        val r = record.value
        if (r.remark == levelId) {
            filteredList.add(r)
        }
    }
    val size = filteredList.size
    if (size > 0) {
        val index = Random.nextInt(size)
        resultExerciseMap[filteredList[index].id] = filteredList[index]
        resultActionMap[filteredList[index].id] = resourceActionMap[filteredList[index].id]!!
    }
}

fun retainRandomFive(
    filteredExerciseVoMap: HashMap<Int, ExerciseVo>,
    filteredActionFrames: HashMap<Int, ActionFrames>
) {
    val size = filteredExerciseVoMap.keys.size
    // Maps with four or fewer entries are left unchanged.
    if (size <= 4) {
        return
    }
    val newMap = HashMap<Int, ExerciseVo>()
    val newActionFrames = HashMap<Int, ActionFrames>()

    val exerciseVoList = filteredExerciseVoMap.values.toList()
    // Each of the first five positions is swapped with a random index, so positions 0 to 4 end up
    // holding five distinct exercises. For example, with size 8, i=0 might swap with 6, then i=1
    // with 3, and so on.
    for (i in 0 until 5) {
        Collections.swap(exerciseVoList, i, Random.nextInt(size))
    }

    for (i in 0 until 5) {
        newMap[exerciseVoList[i].id] = exerciseVoList[i]
        newActionFrames[exerciseVoList[i].id] = filteredActionFrames[exerciseVoList[i].id]!!
    }

    // Clearing and refilling the caller's maps, rather than returning new ones, keeps both maps'
    // keys identical.
    filteredExerciseVoMap.clear()
    filteredExerciseVoMap.putAll(newMap)
    filteredActionFrames.clear()
    filteredActionFrames.putAll(newActionFrames)
}

fun pickOnePerLevel(
    filteredExerciseVoMap: HashMap<Int, ExerciseVo>,
    filteredActionFrames: HashMap<Int, ActionFrames>
) {
    val newMap = HashMap<Int, ExerciseVo>()
    val newActionFrames = HashMap<Int, ActionFrames>()

    // Each call adds at most one exercise for its level, so the result holds at most four entries.
    pickRandomByLevel(StringDecoder.decode("", ""), filteredExerciseVoMap, filteredActionFrames, newMap, newActionFrames)
    pickRandomByLevel(StringDecoder.decode("", ""), filteredExerciseVoMap, filteredActionFrames, newMap, newActionFrames)
    pickRandomByLevel(StringDecoder.decode("", ""), filteredExerciseVoMap, filteredActionFrames, newMap, newActionFrames)
    pickRandomByLevel(StringDecoder.decode("", ""), filteredExerciseVoMap, filteredActionFrames, newMap, newActionFrames)

    filteredExerciseVoMap.clear()
    filteredExerciseVoMap.putAll(newMap)
    filteredActionFrames.clear()
    filteredActionFrames.putAll(newActionFrames)
}
