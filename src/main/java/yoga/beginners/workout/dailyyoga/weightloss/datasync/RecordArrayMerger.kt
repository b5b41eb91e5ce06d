/*
 * Merges two JSON arrays of weight records by date, keeping for each date the record with the
 * later updatedAt, then stores the result in WeightPreferences and returns it as a string.
 * parseRecords turns each array into a date-keyed map. mergeRecordArrays lays the local map over
 * the remote one, serializes the result and writes it inside a bulk edit. The write uses
 * beginBulkEdit, then commitBulkEdit or cancelBulkEdit. WeightRepository.clearCache runs after a
 * commit and on each handled JSONException; those exceptions make the method return an empty
 * string.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONException
import app.common.StringDecoder
import weight.WeightRecord
import app.weight.WeightRepository
import yoga.beginners.workout.dailyyoga.weightloss.utils.WeightPreferences

/**
 * The private constructor forces callers through getInstance, which creates the one instance
 * lazily.
 */
class RecordArrayMerger private constructor() {
    companion object {
        private var instance: RecordArrayMerger? = null

        /**
         * Creates the instance on the first call and returns that same object afterwards, although
         * the declared return type is nullable.
         */
        fun getInstance(): RecordArrayMerger? {
            if (instance == null) {
                instance = RecordArrayMerger()
            }
            return instance
        }
    }

    /**
     * Entries that are not JSON objects are skipped, and a missing field reads as 0 (long) or NaN
     * (double). A null array or a thrown exception returns whatever was collected so far, which
     * may be an empty map.
     */
    private fun parseRecords(jsonArray: JSONArray?): HashMap<Long, WeightRecord> {
        val records = HashMap<Long, WeightRecord>()
        try {
            if (jsonArray != null) {
                for (i in 0..<jsonArray.length()) {
                    val jsonObj = jsonArray.optJSONObject(i)
                    if (jsonObj != null) {
                        val date = jsonObj.optLong(StringDecoder.decode("", ""))
                        val weight = jsonObj.optDouble(StringDecoder.decode("", ""))
                        val height = jsonObj.optDouble(StringDecoder.decode("", ""))
                        val updatedAt = jsonObj.optLong(StringDecoder.decode("", ""))
                        // A date that appears twice keeps the later entry: objects at indexes 0
                        // and 3 with date 100 leave the index-3 record.
                        records[date] = WeightRecord(height, weight, date, updatedAt)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return records
    }

    /**
     * 合并两个WeightRecord数组
     */
    fun mergeRecordArrays(remoteArray: JSONArray, localArray: JSONArray): String {
        try {
            // An empty remote array with a non-empty local one returns the local text unchanged
            // and skips the preference write; two empty arrays still go on and store an empty
            // array.
            if (remoteArray.length() == 0 && localArray.length() > 0) {
                return localArray.toString()
            }

            // 解析为Map以快速查找
            val remoteRecords = parseRecords(remoteArray)
            val localRecords = parseRecords(localArray)

            // 创建合并后的记录Map
            val mergedRecords = HashMap<Long, WeightRecord?>()

            // 首先添加所有远程记录
            mergedRecords.putAll(remoteRecords)

            // 合并逻辑：对于两个都存在的记录，选择updatedAt更新的
            for (date in localRecords.keys) {
                // For a date present on both sides, local wins only if its updatedAt is strictly
                // greater: remote 500 and local 700 gives local, while 500 against 500 keeps
                // remote.
                if (mergedRecords.containsKey(date)) {
                    val mergedRecord = remoteRecords[date]
                    val localRecord = localRecords[date]

                    if (mergedRecord != null && localRecord != null) {
                        if (mergedRecord.getUpdatedAt() < localRecord.getUpdatedAt()) {
                            mergedRecords[date] = localRecord
                        }
                    }
                } else {
                    // 本地独有的记录，直接添加
                    mergedRecords[date] = localRecords[date]
                }
            }

            // 转换回JSONArray
            val mergedArray = JSONArray()
            // Output order follows HashMap iteration, not date order.
            for (date in mergedRecords.keys) {
                val record = mergedRecords[date]
                if (record != null) {
                    val recordJson = JSONObject().put(StringDecoder.decode("", ""), record.getHeight())
                        .put(StringDecoder.decode("", ""), record.getWeight())
                        .put(StringDecoder.decode("", ""), record.getDate())
                        .put(StringDecoder.decode("", ""), record.getUpdatedAt())
                    mergedArray.put(recordJson)
                }
            }

            val weightPreferences = WeightPreferences
            weightPreferences.beginBulkEdit()
            try {
                weightPreferences.weightData = mergedArray.toString()
            } catch (e: Exception) {
                // A failed write cancels the bulk edit and rethrows. A JSONException then reaches
                // the outer handler and yields an empty string, while other exception types leave
                // this method.
                try {
                    weightPreferences.cancelBulkEdit()
                }catch (e: JSONException) {
                    e.printStackTrace()
                    WeightRepository.clearCache()
                    return ""
                }

                throw e
            }
            try {
                weightPreferences.commitBulkEdit()
                WeightRepository.clearCache()
            } catch(e: JSONException) {
                e.printStackTrace()
                WeightRepository.clearCache()
                return ""
            }
            // The returned text is the same JSON that was just committed.
            return mergedArray.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            WeightRepository.clearCache()
        }
        return ""
    }
}
