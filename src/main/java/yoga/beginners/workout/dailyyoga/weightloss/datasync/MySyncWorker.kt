/*
 * Sync worker that runs four merge steps in a fixed order: workouts, dislikes, edited plans and
 * common preferences. Each step reads a downloaded remote file, builds the local data as text and
 * compares the two exactly. It returns 0 when they match. Otherwise it writes a merged file, or
 * the local text when the remote is empty, and returns 1. A thrown exception stops the later
 * steps.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import app.common.StringDecoder
import logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.state.TdWorkoutReporter
import app.login.getMergedDataFile
import app.login.getRemoteDataFile
import sync.SyncLog
import sync.SyncUserDataWorker
import yoga.beginners.workout.dailyyoga.weightloss.utils.CustomPlanPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.EditReplaceWorkoutPlanSp
import yoga.beginners.workout.dailyyoga.weightloss.utils.WeightPreferences
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout
import java.io.IOException
import java.util.Collections

class MySyncWorker : SyncUserDataWorker() {

    /**
     * Returns without adding anything when CustomPlanPrefs has no preferences. Each stored key is
     * treated as a SharedPreferences file name whose decoded string entry goes under that key. The
     * key-to-time map goes under a separate decoded key, in the layout EditWorkoutMerger reads
     * back. A stored value that is not a Long throws at the cast.
     */
    @Throws(JSONException::class)
    private fun addEditedWorkout(context: Context, json: JSONObject) {
        val pref = CustomPlanPrefs.sharedPreferences
        val allPut: Map<String, *> = pref?.all ?: return

        val allPlan: MutableMap<String, Long> = mutableMapOf()
        for (planKey: String in allPut.keys) {
            val time = allPut[planKey] as Long

            val sp = context.getSharedPreferences(planKey, Context.MODE_PRIVATE)
            json.put(planKey, sp.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")))

            allPlan.put(planKey, time)
        }

        val mapType = object : TypeToken<Map<String?, Long?>?>() {
        }.type
        val mapJson = GsonBuilder().create().toJson(allPlan, mapType)
        json.put(StringDecoder.decode("", ""), mapJson)
    }

    /**
     * Serializes the replace maps of plans 653, 654 and 655 with Gson, each under its own decoded
     * key of the same JSON object.
     */
    @Throws(JSONException::class)
    private fun addReplaceActionMap(context: Context, json: JSONObject) {
        val morning_replaceMap = EditReplaceWorkoutPlanSp(653L).getReplaceMap()
        val day_replaceMap = EditReplaceWorkoutPlanSp(654L).getReplaceMap()
        val evening_replaceMap = EditReplaceWorkoutPlanSp(655L).getReplaceMap()

        val mapType =
            object : TypeToken<MutableMap<Int?, EditReplaceWorkoutPlanSp.ReplaceEntry?>?>() {
            }.type
        val gson = GsonBuilder().create()
        val replaceJson1 = gson.toJson(morning_replaceMap, mapType)
        json.put(StringDecoder.decode("", ""), replaceJson1)
        val replaceJson2 = gson.toJson(day_replaceMap, mapType)
        json.put(StringDecoder.decode("", ""), replaceJson2)
        val replaceJson3 = gson.toJson(evening_replaceMap, mapType)
        json.put(StringDecoder.decode("", ""), replaceJson3)
    }

    @Throws(IOException::class, JSONException::class)
    override fun doWork(): Int {
        val mergeWorkout = this.mergeWorkouts()
        val mergeDislikes = this.mergeDislikes()
        val mergeEdit = this.mergeEditedWorkouts()
        val mergeCommon = this.mergeCommonSp()
        // For example, results 0, 1, 0, 0 sum to 1, so the worker returns 1; only four zeros
        // return 0.
        val totalMerged = mergeWorkout + mergeDislikes + mergeEdit + mergeCommon
        return if (totalMerged > 0) 1 else 0
    }

    @Throws(IOException::class)
    private fun mergeCommonSp(): Int {
        val remoteFile = getRemoteDataFile(
            getContext(),
            commonSpFileName,
        )
        val doneFile = getMergedDataFile(
            getContext(),
            commonSpFileName,
        )

        // local
        val localCommonJson = DataSyncManager.getInstance()!!
            .exportData(getContext())
        val remoteCommonJson = remoteFile.readText()

        Logger.tag(
            StringDecoder.decode("", "")
        ).debug("CommonSp localCommonJson=" + localCommonJson)
        Logger.tag(
            StringDecoder.decode("", "")
        ).debug("CommonSp remoteCommonJson=" + remoteCommonJson)

        // The check compares exact strings, so the same data with a different key order still
        // counts as a change and goes through merging.
        if (localCommonJson == remoteCommonJson) {
            SyncLog.info(
                StringDecoder.decode("", ""),
            )
            return 0
        }

        // 远端为空，将本地的内容写入merge数据
        if (remoteCommonJson.isNotEmpty()) {
            // DataSyncManager.merge receives the remote text before the local text, and its string
            // result becomes the merged file content.
            val mergedCommonJson = DataSyncManager.getInstance()!!
                .merge(getContext(), remoteCommonJson, localCommonJson)

            Logger.tag(
                StringDecoder.decode("", "")
            ).debug("CommonSp mergedJson=" + mergedCommonJson)

            doneFile.writeText(mergedCommonJson)
        } else {
            Logger.tag(
                StringDecoder.decode("", "")
            ).debug(
                StringDecoder.decode("", "")
            )
            doneFile.writeText(localCommonJson)
        }

        return 1
    }

    @Throws(IOException::class, JSONException::class)
    private fun mergeEditedWorkouts(): Int {
        val remoteFile = getRemoteDataFile(
            getContext(),
            editedFileName,
        )
        val doneFile = getMergedDataFile(
            getContext(),
            editedFileName,
        )

        val remoteData = remoteFile.readText()

        // The local side is built with the same two helpers that shape the uploaded data, so an
        // unchanged state produces identical text.
        val localJson = JSONObject()
        addEditedWorkout(getContext(), localJson)
        addReplaceActionMap(getContext(), localJson)

        val localData = localJson.toString()

        if (localData == remoteData) {
            Logger.tag(logTag).info(
                StringDecoder.decode("", ""),
            )
            return 0
        }

        if (remoteData.isNotEmpty()) {
            val remoteJson = JSONObject(remoteData)
            // Two objects are parsed from the same text. The mergers read remoteJson, while
            // mergeJson starts as a copy of the remote data, so keys neither merger writes carry
            // over unchanged.
            val mergeJson = JSONObject(remoteData)

            // Both mergers write into the same mergeJson; edited plans are merged first, then
            // replaced actions.
            EditWorkoutMerger().merge(remoteJson, localJson, mergeJson)
            ReplaceActionInPlanMerger().merge(remoteJson, localJson, mergeJson)

            val mergeStr = mergeJson.toString()
            doneFile.writeText(mergeStr)
        } else {
            Logger.tag(logTag).info(
                StringDecoder.decode("", ""),
            )
            doneFile.writeText(localData)
        }
        return 1
    }

    // 合并动作喜好列表
    @Throws(IOException::class, JSONException::class)
    private fun mergeDislikes(): Int {
        val remoteDislikesFile = getRemoteDataFile(
            getContext(),
            dislikesFileName,
        )
        // Despite its name, this is the merged-data output file, as in the other steps.
        val localDislikesFile = getMergedDataFile(
            getContext(),
            dislikesFileName,
        )

        // local records
        val localDislikes = WeightPreferences.getString(
            StringDecoder.decode("", ""),
            "",
        )!!
        // An empty stored string becomes an empty JSONArray so the record merger always gets a
        // valid array.
        val localDislikesArray = if (localDislikes.isNotEmpty())
            JSONArray(localDislikes) else JSONArray()

        val cloudDislikesData = remoteDislikesFile.readText()

        // The raw stored preference string is compared with the file text before any parsing.
        if (localDislikes == cloudDislikesData) {
            Logger.tag(logTag).info(
                StringDecoder.decode("", ""),
            )
            return 0
        }

        if (cloudDislikesData.isNotEmpty()) {
            val cloudDislikesArray: JSONArray = JSONArray(cloudDislikesData)

            // merge records
            val mergeArray = RecordArrayMerger.getInstance()!!
                .mergeRecordArrays(cloudDislikesArray, localDislikesArray)
            val resultData = mergeArray

            localDislikesFile.writeText(resultData)
        } else {
            if (localDislikes.isNotEmpty()) {
                // cloud data empty, use local data
                Logger.tag(logTag).info(
                    StringDecoder.decode("", ""),
                )
                localDislikesFile.writeText(localDislikes)
            }
        }
        return 1
    }

    @Throws(IOException::class, JSONException::class)
    private fun mergeWorkouts(): Int {
        val remoteFile = getRemoteDataFile(getContext(), workoutsFileName)
        val doneFile = getMergedDataFile(getContext(), workoutsFileName)

        val localData = TdWorkoutReporter.getWorkouts(getContext(), true)
        // Sorting by id makes the local JSON order stable for the exact comparison with the remote
        // text; null entries compare as equal.
        Collections.sort(localData) { o1: TdWorkout?, o2: TdWorkout? ->
            if (o1 != null && o2 != null) o1.id.compareTo(o2.id) else 0
        }
        val localJson = JSONArray()
        // If one toJson call throws, the loop stops, the stack trace is printed, and the items
        // already added remain in localJson.
        try {
            for (workout: TdWorkout? in localData) {
                if (workout == null) {
                    continue
                }
                localJson.put(workout.toJson())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val localStr = localJson.toString()

        val remoteStr = remoteFile.readText()

        if (localStr == remoteStr) {
            Logger.tag(logTag).info(
                StringDecoder.decode("", ""),
            )
            return 0
        }

        if (remoteStr.isNotEmpty()) {
            // WorkoutMerger gets the remote array before the local one and returns the merged
            // array.
            val mergedJson: JSONArray = (WorkoutMerger.getInstance()
                .mergeWorkouts(getContext(), JSONArray(remoteStr), localJson))

            doneFile.writeText(mergedJson.toString())
        } else {
            Logger.tag(logTag).info(
                StringDecoder.decode("", ""),
            )
            doneFile.writeText(localStr)
        }
        return 1
    }

    /**
     * Each file name is passed to both getRemoteDataFile and getMergedDataFile, so every step
     * pairs a remote file with a merged file of the same name.
     */
    companion object {
        @JvmField
        val logTag: String = StringDecoder.decode("", "")

        @JvmField
        val commonSpFileName: String = StringDecoder.decode("", "")

        @JvmField
        val workoutsFileName: String = StringDecoder.decode("", "")

        @JvmField
        val dislikesFileName: String = StringDecoder.decode("", "")

        @JvmField
        val editedFileName: String = StringDecoder.decode("", "")
    }
}
