/*
 * Stores dated weight records as a JSON array read through dataSource.getJson and written with
 * writeJson. The parsed list is kept in memory, sorted by date. Reads go through loadRecords,
 * which parses once and then hands back the cached list. updateRecord and upsertRecord reparse the
 * raw JSON, replace or append the entry for the same calendar day, write it back, and then empty
 * the cache so the next read parses again. dataSource is lateinit and must be assigned before any
 * record method runs. initialize sets the region unit, rewrites the stored height and weight
 * prefs, and then saves today's last input weight.
 */
package app.weight

import android.content.Context
import app.settings.AppPrefs
import app.settings.DateUtils
import app.settings.MathUtils2
import weight.WeightRecord
import org.json.JSONArray
import org.json.JSONObject
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Locale

object WeightRepository {
    lateinit var dataSource: WeightDataSource
    /**
     * An empty list stands for "not loaded", so a store with no valid records is parsed again on
     * every read.
     */
    private var cache = mutableListOf<WeightRecord>()

    private fun migrateWeightUnit(context: Context) {
        // Example with unit code 3 and height 72: roundFeet(6.0) runs first, and the result times
        // 12 then goes to convertHeight. Unit 0 leaves the height unchanged.
        var height = MathUtils2.getHeight(context)
        val savedHeightUnit = AppPrefs.getHeightUnit(context)

        if (savedHeightUnit == 3) {
            height = MathUtils2.roundFeet(height / 12)
        }

        val convertedHeight = if (savedHeightUnit != 0) {
            MathUtils2.convertHeight(12.0 * height, savedHeightUnit).toFloat()
        } else {
            height
        }

        AppPrefs.setHeight(context, convertedHeight)
        // The unit is written back unchanged; only the stored value is converted.
        AppPrefs.setHeightUnit(context, savedHeightUnit)
    }

    private fun migrateHeightUnit(context: Context) {
        val weight = MathUtils2.getWeight(context).toDouble()
        val savedWeightUnit = AppPrefs.getWeightUnit(context)

        // The weight is converted only for unit code 1; for any other code it is written back as
        // read.
        val convertedWeight = if (savedWeightUnit == 1) {
            MathUtils2.convertWeight(weight, savedWeightUnit)
        } else {
            weight
        }

        AppPrefs.setWeight(context, convertedWeight.toFloat())
        AppPrefs.setWeightUnit(context, savedWeightUnit)
    }

    private fun setRegionDefaultUnit(context: Context) {
        val countryCode = context.resources.configuration.locale.country.lowercase(Locale.getDefault())
        // The country comes from the resource configuration locale, and the code is compared in
        // lowercase, so "US" and "us" both match.
        val isLbsRegion = setOf("us", "gb", "ca", "au", "nz", "ie", "in", "my", "lk", "hk").contains(countryCode)

        if (isLbsRegion) {
            // This overwrites any saved height unit. initialize calls it before migrateWeightUnit,
            // so that migration reads this value.
            AppPrefs.setHeightUnit(context, 3)
        } else {
            AppPrefs.setHeightUnit(context, 0)
        }
    }

    fun clearCache() {
        // Uses the same object monitor as the @Synchronized loadRecords, so clearing cannot
        // interleave with a parse.
        synchronized(this) { cache = mutableListOf() }
    }

    fun getWeightOnDate(context: Context, date: Long): Double {
        try {
            for (record in loadRecords(context)) {
                val recordDate = record.getDate()
                val weight = record.getWeight()
                // Matches the exact millisecond timestamp rather than the calendar day. If nothing
                // matches, the result comes from getDefaultWeight.
                if (date == recordDate) {
                    return weight
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dataSource.getDefaultWeight(context)
    }

    fun formatDate(millis: Long): String {
        val cal = Calendar.getInstance()
        cal.setTimeInMillis(millis)
        val day = cal.get(5)
        val month = cal.get(2)
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, with MONTH zero-based: 3
        // March 2024 formats as 2024-2-3.
        return "${cal.get(1)}-$month-$day"
    }

    fun getLatestHeight(context: Context): Double {
        val records = loadRecords(context)
        try {
            if (records.isNotEmpty()) {
                // The list is sorted by date, so the last element is the most recent record. An
                // empty store returns 0.0.
                return records[records.lastIndex].getHeight()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0.0
    }

    fun getLatestWeight(context: Context): Double {
        val records = loadRecords(context)
        try {
            if (records.isNotEmpty()) {
                return records[records.lastIndex].getWeight()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0.0
    }

    @Synchronized
    fun loadRecords(context: Context): List<WeightRecord> {
        val cached = cache

        // The cached list object itself is returned, and every caller shares it.
        if (cached != null && cached.size > 0) return cached
        val result = mutableListOf<WeightRecord>()
        // The cache is set before parsing, but the monitor keeps other threads from seeing the
        // partly filled list.
        cache = result
        val json = dataSource.getJson(context)
        try {
            val jSONArray = JSONArray(json)
            val length = jSONArray.length()
            for (i in 0 until length) {
                val jSONObject = jSONArray.getJSONObject(i)
                val date = jSONObject.getLong("date")
                val weight = jSONObject.getDouble("weight")
                var height = if (jSONObject.has("height")) {
                    jSONObject.getDouble("height")
                } else {
                    0.0
                }
                var modifyTime = if (jSONObject.has("modifyTime")) {
                    jSONObject.getLong("modifyTime")
                } else {
                    0L
                }

                // Entries with a weight of zero or less are dropped. A malformed entry throws, and
                // only the entries parsed before it are kept.
                if (weight > 0.0) {
                    result.add(WeightRecord(height, weight, date, modifyTime))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Sorting by date is what lets the getLatest methods read the last element.
        Collections.sort(result, WeightDateComparator())
        return result
    }

    fun getRecordsInRange(context: Context, startDate: Long, endDate: Long):MutableList<WeightRecord> {
        val result = mutableListOf<WeightRecord>()
        try {
            val allRecords = loadRecords(context)
            val iterator = allRecords.iterator()
            while (iterator.hasNext()) {
                val record = iterator.next()
                val d = record.getDate()
                val weight = record.getWeight()
                // Both bounds are inclusive, and a new list is returned, so callers may change it
                // without touching the cache.
                if (startDate <= d && d <= endDate && weight > 0.0) {
                    result.add(record)
                }
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        Collections.sort(result, WeightDateComparator())
        return result
    }

    fun getRecordsByDay(context: Context, startDate: Long, endDate: Long): HashMap<String, WeightRecord> {
        val records = getRecordsInRange(context, startDate, endDate)
        val result = HashMap<String, WeightRecord>()
        for (record in records) {
            val dateStr = formatDate(record.getDate())
            // Records come in ascending date order, so when two fall on the same formatted day the
            // later one wins.
            result[dateStr] = record
        }
        return result
    }

    class WeightDateComparator : Comparator<WeightRecord?> {
        override fun compare(o1: WeightRecord?, o2: WeightRecord?): Int =
            if (o1 != null && o2 != null) {
                o1.getDate().compareTo(o2.getDate())
            } else 0
    }

    fun isSameDay(firstMillis: Long, secondMillis: Long): Boolean {
        val calA = Calendar.getInstance()
        calA.setTimeInMillis(firstMillis)
        val calB = Calendar.getInstance()
        calB.setTimeInMillis(secondMillis)

        // Both calendars use the default time zone, so "same day" follows the device's local date.
        return calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR) && calA.get(Calendar.MONTH) == calB.get(Calendar.MONTH) && calA.get(Calendar.DAY_OF_MONTH) == calB.get(Calendar.DAY_OF_MONTH)
    }

    fun updateRecord(context: Context, date: Long, weight: Double, height: Double, modifyTime: Long): Boolean {
        // A weight of zero is treated as success without any write.
        if (weight == 0.0) {
            return true
        }

        val json = dataSource.getJson(context)
        val result = mutableListOf<WeightRecord>()
        try {
            val jSONArray = JSONArray(json)
            val length = jSONArray.length()
            var indexToUpdate = -1
            for (i in 0 until length) {
                val jSONObject = jSONArray.getJSONObject(i)
                val recordDate = jSONObject.getLong("date")
                val recordWeight = jSONObject.getDouble("weight")
                val recordHeight = if (jSONObject.has("height")) {
                    jSONObject.getDouble("height")
                } else {
                    0.0
                }
                val recordModifyTime = if (jSONObject.has("modifyTime")) {
                    jSONObject.getLong("modifyTime")
                } else {
                    0L
                }

                if (isSameDay(recordDate, date)) {
                    // If several stored entries share the day, only the last one is replaced and
                    // the earlier ones stay.
                    indexToUpdate = i
                }
                // Unlike loadRecords, entries with weight zero or less are kept here, so a rewrite
                // preserves them.
                result.add(WeightRecord(recordHeight, recordWeight, recordDate, recordModifyTime))
            }

            val updatedJsonArray: JSONArray
            if (indexToUpdate == -1) {
                // Appending to the parsed array keeps the existing order and any extra keys on
                // other entries.
                updatedJsonArray = jSONArray.put(JSONObject()
                    .put("date", date)
                    .put("weight", weight)
                    .put("height", height)
                    .put("modifyTime", modifyTime))
            } else {
                // The rewrite moves the replaced day to the end of the array and writes only the
                // four known keys for each entry.
                result.removeAt(indexToUpdate)
                result.add(WeightRecord(height, weight, date, modifyTime))
                updatedJsonArray = JSONArray()
                for (record in result) {
                    updatedJsonArray.put(JSONObject()
                        .put("date", record.getDate())
                        .put("weight", record.getWeight())
                        .put("height", record.getHeight())
                        .put("modifyTime", record.getUpdatedAt()))
                }
            }

            val updatedJsonString = updatedJsonArray.toString()
            dataSource.writeJson(context, updatedJsonString)
            // The cache is emptied only after a successful write. On an exception it is left as it
            // was and false is returned.
            synchronized(this) { cache = mutableListOf() }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun upsertRecord(context: Context, date: Long, weight: Double, modifyTime: Long): Boolean {
        val json = dataSource.getJson(context)
        val result = mutableListOf<WeightRecord>()
        try {
            val jSONArray = JSONArray(json)
            val length = jSONArray.length()
            var existingIndex = -1
            for (i in 0 until length) {
                val jSONObject = jSONArray.getJSONObject(i)
                val recordDate = jSONObject.getLong("date")
                val recordWeight = jSONObject.getDouble("weight")
                val recordHeight = if (jSONObject.has("height")) {
                    jSONObject.getDouble("height")
                } else {
                    0.0
                }
                val recordModifyTime = if (jSONObject.has("modifyTime")) {
                    jSONObject.getLong("modifyTime")
                } else {
                    0L
                }

                if (isSameDay(recordDate, date)) {
                    existingIndex = i
                }

                result.add(WeightRecord(recordHeight, recordWeight, recordDate, recordModifyTime))
            }

            // The height comes from the last entry in stored array order, not the latest date, and
            // is 0.0 when the store is empty.
            var lastRecordHeight = 0.0
            if (result.size > 0) {
                lastRecordHeight = result[result.size - 1].getHeight()
            }

            val updatedJsonArray: JSONArray
            if (existingIndex == -1) {
                updatedJsonArray = jSONArray.put(JSONObject()
                    .put("date", date)
                    .put("weight", weight)
                    .put("height", lastRecordHeight)
                    .put("modifyTime", modifyTime))
            } else {
                result.removeAt(existingIndex)
                // When an entry is replaced, the new record still takes the height from the last
                // entry as read before the removal.
                result.add(WeightRecord(lastRecordHeight, weight, date, modifyTime))
                updatedJsonArray = JSONArray()
                for (record in result) {
                    updatedJsonArray.put(JSONObject()
                        .put("date", record.getDate())
                        .put("weight", record.getWeight())
                        .put("height", record.getHeight())
                        .put("modifyTime", record.getUpdatedAt()))
                }
            }

            val updatedJsonString = updatedJsonArray.toString()
            dataSource.writeJson(context, updatedJsonString)
            synchronized(this) { cache = mutableListOf() }
            // The event is logged only after the write succeeds, with the weight as its text.
            EventLogger.logActionEvent(context, weight.toString())
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun initialize(context: Context) {
        // The order matters here: the region unit is set first, then both migrations read it.
        setRegionDefaultUnit(context)
        migrateWeightUnit(context)
        migrateHeightUnit(context)

        val savedWeight = AppPrefs.getLastInputWeight(context)
        val savedHeight = AppPrefs.getLastInputHeight(context)
        // modifyTime is 0, and if the saved weight is 0 updateRecord writes nothing.
        updateRecord(context, DateUtils.startOfDayMillis(System.currentTimeMillis()), savedWeight.toDouble(), savedHeight.toDouble(), 0L)
        AppPrefs.setGender(context, 2)
    }
}
