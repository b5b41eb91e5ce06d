/*
 * Merges this app's locally stored settings and progress with a copy fetched from the cloud, and
 * exports the local copy as JSON for upload. startSync checks the network and sign-in state, then
 * hands the work to SyncManager and reports its start, success or failure as EventBus events.
 * exportData writes each value, and usually its change time under the key plus suffix. merge
 * compares those change times key by key, keeps the newer side, applies some results to live
 * settings, saves the rest to AppPrefs, and returns the merged JSON. Between those steps, merge
 * keeps the remote, local and merged objects in instance fields.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import common.AnalyticsHelper
import common.MeasureSettings
import common.AdManager
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import sync.SyncEvent
import app.reminder.ReminderUtils
import app.login.LoginProvider
import app.login.getCurrentProvider
import app.login.isSignedIn
import app.common.StringDecoder
import app.music2.SettingsStore
import analytics.EventLogger
import app.settings.AppPrefs
import app.settings.WorkoutProgressUtils
import sync.SyncLog
import sync.SyncManager
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.widget.Toast
import org.json.JSONException
import org.json.JSONObject
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager
import yoga.beginners.workout.dailyyoga.weightloss.like.DislikePref
import yoga.beginners.workout.dailyyoga.weightloss.utils.AgeHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.ProgressPref
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderPref
import yoga.beginners.workout.dailyyoga.weightloss.utils.TimestampPrefs

/**
 * Singleton reached through getInstance. Its three JSON fields hold the state of one merge call.
 */
class DataSyncManager private constructor() {
    /**
     * Appended to a data key to form the key under which that value's change time is stored, both
     * in the JSON and in TimestampPrefs.
     */
    private val suffix = StringDecoder.decode("", "")
    /**
     * Parsed remote and local snapshots. getValue and getBooleanFromEither read them, so those
     * helpers only work once merge has set them.
     */
    private var remoteData: JSONObject = JSONObject()
    private var localData: JSONObject = JSONObject()
    /**
     * Starts as a full copy of the remote JSON. Any key that merge does not overwrite keeps its
     * remote value in the result.
     */
    private var mergedData: JSONObject = JSONObject()

    companion object {
        private var instance: DataSyncManager? = null

        // Creates the instance on first call and returns the same one after that. The return type
        // is nullable, but the value is never null once created.
        fun getInstance(): DataSyncManager? {
            if (instance == null) {
                instance = DataSyncManager()
            }
            return instance
        }

        // Maps the signed-in provider to the name used in sync log events.
        fun providerName(): String {
            val provider = getCurrentProvider()
            return when (provider) {
                LoginProvider.GOOGLE -> StringDecoder.decode("", "")
            }
        }

        // Starts a user-data sync. Returns early, with no callback, when offline (after showing a
        // network-error toast) or when no account is signed in.
        fun startSync(context: Context) {
            if (!NetworkUtils.isConnected(context)) {
                Toast.makeText(context, context.getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show()
                return
            }
            if (!isSignedIn()) {
                return
            }
            val providerName = providerName()
            // Tag for all log events of this sync, in the form provider + "_" + app version. For
            // example, a name "p" and version "5" give "p_5".
            val splitStr = providerName + "_" + AppUtils.getAppVersion(context, context.packageName)
            EventLogger.log(context, StringDecoder.decode("", ""), splitStr)

            // Turns on sync logging before the sync starts, so the whole run is logged.
            SyncLog.setEnabled(true)
            // MySyncWorker does the background work. The callback turns each stage into a
            // SyncEvent on the default EventBus, so screens can react without a reference to this
            // class.
            SyncManager.syncUserData(context, MySyncWorker::class.java, object : SyncManager.SyncCallback {
                override fun onStart() {
                    EventBus.getDefault().post(SyncEvent.Started)
                }

                override fun onSuccess() {
                    EventLogger.log(context, StringDecoder.decode("", ""), splitStr)
                    EventBus.getDefault().post(SyncEvent.Succeeded)
                }

                // Logs the failure twice: once with the provider/version tag, and once with the
                // exception's localized message.
                override fun onFailure(e: Exception) {
                    EventLogger.log(context, StringDecoder.decode("", ""), splitStr)
                    EventBus.getDefault().post(SyncEvent.Failed)
                    EventLogger.log(context, StringDecoder.decode("", ""), e.localizedMessage)
                }
            })
        }
    }

    /**
     * Writes every merged value into one SharedPreferences editor. merge calls it inside
     * AppPrefs.editPrefs, so all values are saved in one edit. The argument order must match the
     * names merge passes.
     */
    private fun writeAll(floatPref: Float, mergedFlag: Boolean, weightUnit: Int, lastInputWeight: Float, heightUnit: Int, intPref: Int, birthdayYear: Int, age: Int, adsEnabled: Boolean, noAdsFlag: Boolean, defaultOnFlag: Boolean, selectedOption: Int, selectedText: String, levelId: String, levelProgress: Int, planId: String, planProgress: Int, exerciseId: String, exerciseProgress: Int, teacherType: Int, restTime: Int, lastCount: Int, firstCount: Int, secondCount: Int, thirdCount: Int, firstText: String, secondText: String, thirdText: String, editor: SharedPreferences.Editor) {
        editor.putFloat(StringDecoder.decode("", ""), floatPref)
        editor.putBoolean(StringDecoder.decode("", ""), mergedFlag)
        editor.putInt(StringDecoder.decode("", ""), weightUnit)
        editor.putFloat(StringDecoder.decode("", ""), lastInputWeight)
        editor.putInt(StringDecoder.decode("", ""), heightUnit)
        editor.putInt(StringDecoder.decode("", ""), intPref)
        editor.putInt(StringDecoder.decode("", ""), birthdayYear)
        editor.putInt(StringDecoder.decode("", ""), age)
        editor.putBoolean(StringDecoder.decode("", ""), adsEnabled)
        editor.putBoolean(StringDecoder.decode("", ""), noAdsFlag)
        editor.putBoolean(StringDecoder.decode("", ""), defaultOnFlag)
        editor.putInt(StringDecoder.decode("", ""), selectedOption)
        editor.putString(StringDecoder.decode("", ""), selectedText)
        // These three progress keys come from WorkoutProgressUtils.buildKey, not from fixed names.
        // They must be the same keys that merge and exportData built.
        editor.putInt(levelId, levelProgress)
        editor.putInt(planId, planProgress)
        editor.putInt(exerciseId, exerciseProgress)
        // Writes a fixed value rather than one of the merged arguments.
        editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        editor.putInt(StringDecoder.decode("", ""), teacherType)
        editor.putInt(StringDecoder.decode("", ""), restTime)
        editor.putInt(StringDecoder.decode("", ""), lastCount)
        editor.putInt(StringDecoder.decode("", ""), firstCount)
        editor.putInt(StringDecoder.decode("", ""), secondCount)
        editor.putInt(StringDecoder.decode("", ""), thirdCount)
        editor.putString(StringDecoder.decode("", ""), firstText)
        editor.putString(StringDecoder.decode("", ""), secondText)
        editor.putString(StringDecoder.decode("", ""), thirdText)
    }


    /**
     * Merges a flag by OR: the result is true if either side is true.
     */
    private fun getBooleanFromEither(str: String): Boolean {
        try {
            val booleanFromRemote = remoteData.getBoolean(str)
            val booleanFromLocal = localData.getBoolean(str)
            return booleanFromRemote || booleanFromLocal
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Takes the value of [key] from whichever side (remote or local) was changed last
     * and records that side's change time in the merged data.
     * Float values are read and returned as Double.
     */
    private fun getValue(context: Context, key: String, valueType: Class<*>): Any? {
        // optLong returns 0 for a missing change time, so a side without one counts as older than
        // any side that has one.
        return try {
            val timeRemote = remoteData.optLong(key + suffix)
            val timeLocal = localData.optLong(key + suffix)
            val floatType = Float::class.java
            val boolType = Boolean::class.java
            val longType = Long::class.java
            val intType = Int::class.java
            // The comparison is strict, so a tie goes to the local side. For example, remote 1700
            // against local 1700 reads local, and remote 1701 reads remote. When neither side has
            // a change time, both are 0 and local wins.
            if (timeRemote > timeLocal) {
                // The winning side's change time is copied into the merged data, so the result
                // carries the timestamp of the value it holds.
                mergedData.put(key + suffix, timeRemote)
                if (valueType == String::class.java) {
                    remoteData.getString(key)
                } else if (valueType == intType) {
                    remoteData.getInt(key)
                } else if (valueType == longType) {
                    remoteData.getLong(key)
                } else if (valueType == boolType) {
                    remoteData.getBoolean(key)
                } else if (valueType == floatType) {
                    // JSONObject has no float getter, so floats come back as Double. Callers cast
                    // to Double and then call toFloat().
                    remoteData.getDouble(key)
                } else {
                    // A type not listed here gives null, the same as a failed read.
                    null
                }
            } else {
                mergedData.put(key + suffix, timeLocal)
                if (valueType == String::class.java) {
                    localData.getString(key)
                } else if (valueType == intType) {
                    localData.getInt(key)
                } else if (valueType == longType) {
                    localData.getLong(key)
                } else if (valueType == boolType) {
                    localData.getBoolean(key)
                } else if (valueType == floatType) {
                    localData.getDouble(key)
                } else {
                    null
                }
            }
        } catch (e: JSONException) {
            // A missing or mistyped key on the winning side gives null. The callers cast the
            // result to a non-null type, so that null makes merge fail and return an empty string.
            // The only exception is the read that uses ?: 0.
            e.printStackTrace()
            null
        }
    }

    /**
     * Copies the stored change time for a key into the export, under key + suffix. Any error is
     * printed and the key is left without a timestamp.
     */
    private fun putTimestamp(context: Context, jSONObject: JSONObject, str: String) {
        try {
            jSONObject.put(str + suffix, TimestampPrefs.getLongValue(str))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes the remote JSON (str) and the local JSON. Returns the merged JSON. If the remote side
     * is null or empty, the local string is returned unchanged. On any exception it returns an
     * empty string. Settings applied to live objects before the failure stay applied.
     */
    fun merge(context: Context, str: String?, localData: String): String {
        try {
            EventLogger.log(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            if (TextUtils.isEmpty(str)) {
                return localData
            }
            // Both strings must parse as JSON objects. A parse error goes to the outer catch and
            // the result is an empty string.
            remoteData = JSONObject(str)
            this.localData = JSONObject(localData)
            mergedData = JSONObject(str)
            // If the remote data lacks this key, its progress is converted with
            // convertToLevelProgress. Otherwise it is checked and fixed in place. Either way, this
            // happens before the ProgressMerger.merge call below.
            if (remoteData.opt(StringDecoder.decode("", "")) == null) {
                ProgressMerger.convertToLevelProgress(remoteData)
            } else {
                ProgressMerger.checkAndFixLevelProgress(remoteData)
            }
            // Progress and dislikes are merged by their own classes and not by the change-time
            // rule used for the keys that follow.
            mergedData.put(StringDecoder.decode("", ""), ProgressMerger.merge(remoteData, this.localData))
            DislikeMerger().merge(remoteData, this.localData, mergedData)
            // The reminder value follows the change-time rule. ReminderPref is updated only when
            // the value differs from what is stored, so the alarms are rescheduled only on a real
            // change.
            val reminders = getValue(context, StringDecoder.decode("", ""), String::class.java) as String
            mergedData.put(StringDecoder.decode("", ""), reminders)
            val reminderPref = ReminderPref
            if (!TextUtils.equals(reminders, reminderPref.reminderTime)) {
                // The value is set inside a bulk edit. If setting it throws, the edit is cancelled
                // and the error is rethrown to the outer catch. Rescheduling runs only after a
                // commit.
                reminderPref.beginBulkEdit()
                try {
                    reminderPref.reminderTime = reminders
                } catch (e2: Exception) {
                    reminderPref.cancelBulkEdit()
                    throw e2
                }
                reminderPref.commitBulkEdit()
                ReminderUtils.getInstance().rescheduleAll(context)
            }
            // A null here (key missing on the winning side) makes the cast fail. The whole merge
            // then returns an empty string.
            val floatPref = (getValue(context, StringDecoder.decode("", ""), Float::class.java) as Double).toFloat()
            mergedData.put(StringDecoder.decode("", ""), floatPref)
            // Uses the OR rule, so this flag has no change time of its own in the merged data.
            val booleanFromEither: Boolean = getBooleanFromEither(StringDecoder.decode("", ""))
            mergedData.put(StringDecoder.decode("", ""), booleanFromEither)
            val weightUnit = getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int
            mergedData.put(StringDecoder.decode("", ""), weightUnit)
            val lastInputWeight = (getValue(context, StringDecoder.decode("", ""), Float::class.java) as Double).toFloat()
            mergedData.put(StringDecoder.decode("", ""), lastInputWeight.toDouble())
            val heightUnit = getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int
            mergedData.put(StringDecoder.decode("", ""), heightUnit)
            val intPref = getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int
            mergedData.put(StringDecoder.decode("", ""), intPref)
            val birthdayYear = getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int
            mergedData.put(StringDecoder.decode("", ""), birthdayYear)
            // The birthday year wins over the stored age when it was changed more recently
            val birthdayTime = remoteData.optLong("sp_key_birthday_year" + suffix)
                .coerceAtLeast(this.localData.optLong("sp_key_birthday_year" + suffix))
            var age = getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int
            val remoteAgeTime = remoteData.optLong("sp_key_age_year" + suffix)
            if (birthdayTime > remoteAgeTime.coerceAtLeast(this.localData.optLong("sp_key_age_year" + suffix))) {
                // Compares the newer of the two birthday change times with the newer of the two
                // age change times. For example, birthday remote 500 and local 800 give 800, and
                // age remote 600 and local 700 give 700. Since 800 > 700, age is recomputed from
                // birthdayYear.
                age = AgeHelper.INSTANCE.getBirthYearForGroup(birthdayYear)
            }
            mergedData.put(StringDecoder.decode("", ""), age)

            val adsEnabled = getValue(context, StringDecoder.decode("", ""), Boolean::class.java) as Boolean
            mergedData.put(StringDecoder.decode("", ""), adsEnabled)

            val measure = (getValue(context, StringDecoder.decode("", ""), Float::class.java) as Double).toFloat()
            mergedData.put(StringDecoder.decode("", ""), measure)

            // From here on, several merged values are applied to live objects (MeasureSettings,
            // AnalyticsHelper, SettingsStore, AdManager) right after they are read. This happens
            // before AppPrefs is written, and it is not undone if a later step fails.
            MeasureSettings.setMeasure(measure)

            val soundEnabled = getValue(context, StringDecoder.decode("", ""), Boolean::class.java) as Boolean
            mergedData.put(StringDecoder.decode("", ""), soundEnabled)

            val soundSettings = AnalyticsHelper
            soundSettings.setSoundEnabled(soundEnabled)

            val volume = (getValue(context, StringDecoder.decode("", ""), Float::class.java) as Double).toFloat()
            mergedData.put(StringDecoder.decode("", ""), volume)

            soundSettings.setVolume(volume)

            val wifiOnly = getValue(context, StringDecoder.decode("", ""), Boolean::class.java) as Boolean
            mergedData.put(StringDecoder.decode("", ""), wifiOnly)

            val store = SettingsStore

            store.wifiOnly = wifiOnly

            val darkMode = getValue(context, StringDecoder.decode("", ""), Boolean::class.java) as Boolean
            mergedData.put(StringDecoder.decode("", ""), darkMode)

            store.isDarkMode = darkMode

            val analyticsEnabled = getValue(context, StringDecoder.decode("", ""), Boolean::class.java) as Boolean
            mergedData.put(StringDecoder.decode("", ""), analyticsEnabled)

            store.isAnalyticsEnabled = analyticsEnabled

            val autoUpdate = getValue(context, StringDecoder.decode("", ""), Boolean::class.java) as Boolean
            mergedData.put(StringDecoder.decode("", ""), autoUpdate)

            store.isAutoUpdate = autoUpdate

            val textScale = (getValue(context, StringDecoder.decode("", ""), Float::class.java) as Double).toFloat()
            mergedData.put(StringDecoder.decode("", ""), textScale)

            store.textScale = textScale

            val selectedLanguage = getValue(context, StringDecoder.decode("", ""), String::class.java) as String
            mergedData.put(StringDecoder.decode("", ""), selectedLanguage)

            store.selectedLanguage = selectedLanguage

            val adsSetting = getValue(context, StringDecoder.decode("", ""), Boolean::class.java) as Boolean
            mergedData.put(StringDecoder.decode("", ""), adsSetting)

            AdManager.setAdsEnabled(context, adsSetting)

            val bannerEnabled = getValue(context, StringDecoder.decode("", ""), Boolean::class.java) as Boolean
            mergedData.put(StringDecoder.decode("", ""), bannerEnabled)

            AdManager.setBannerEnabled(bannerEnabled)

            // These two flags are only put into the merged data and passed to writeAll. Unlike the
            // values above, they are not applied to any live setting here.
            val noAdsFlag = getValue(context, StringDecoder.decode("", ""), Boolean::class.java) as Boolean
            mergedData.put(StringDecoder.decode("", ""), noAdsFlag)

            val defaultOnFlag = getValue(context, StringDecoder.decode("", ""), Boolean::class.java) as Boolean
            mergedData.put(StringDecoder.decode("", ""), defaultOnFlag)

            val selectedOption = getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int
            mergedData.put(StringDecoder.decode("", ""), selectedOption)

            val selectedText = getValue(context, StringDecoder.decode("", ""), String::class.java) as String
            mergedData.put(StringDecoder.decode("", ""), selectedText)

            // The progress keys are built at run time. The same three keys are used for reading,
            // for writeAll, and for the change times written after saving.
            val levelId = WorkoutProgressUtils.buildKey(0, 0)!!
            val levelProgress = getValue(context, levelId, Int::class.java) as Int
            mergedData.put(levelId, levelProgress)

            val planId = WorkoutProgressUtils.buildKey(0, 1)!!
            val planProgress = getValue(context, planId, Int::class.java) as Int
            mergedData.put(planId, planProgress)

            val exerciseId = WorkoutProgressUtils.buildKey(0, 2)!!
            val exerciseProgress = getValue(context, exerciseId, Int::class.java) as Int
            mergedData.put(exerciseId, exerciseProgress)

            val teacherType = getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int
            mergedData.put(StringDecoder.decode("", ""), teacherType)

            // Rest time does not go through getValue. Its change times are compared here directly.
            val remoteRestTime = remoteData.optLong("sp_rest_time" + suffix)
            val localRestTime = this.localData.optLong("sp_rest_time" + suffix)
            var restTime = AppPrefs.getInt(context, StringDecoder.decode("", ""), 0)
            if (remoteRestTime > localRestTime) {
                // When the remote side is newer, the value comes from mergedData, which still
                // holds the remote copy made at the start of merge.
                restTime = mergedData.getInt(StringDecoder.decode("", ""))
            } else {
                // Otherwise the value comes from AppPrefs, defaulting to 0, not from the local
                // JSON, and it is written into the merged data.
                mergedData.put(StringDecoder.decode("", ""), restTime)
            }
            val firstCount = getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int
            mergedData.put(StringDecoder.decode("", ""), firstCount)

            val secondCount = getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int
            mergedData.put(StringDecoder.decode("", ""), secondCount)

            val thirdCount = getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int
            mergedData.put(StringDecoder.decode("", ""), thirdCount)

            val firstText = getValue(context, StringDecoder.decode("", ""), String::class.java) as String
            mergedData.put(StringDecoder.decode("", ""), firstText)

            val secondText = getValue(context, StringDecoder.decode("", ""), String::class.java) as String
            mergedData.put(StringDecoder.decode("", ""), secondText)

            val thirdText = getValue(context, StringDecoder.decode("", ""), String::class.java) as String
            mergedData.put(StringDecoder.decode("", ""), thirdText)

            // This is the only read that tolerates a missing value: a null becomes 0 instead of
            // failing the merge.
            val lastCount = (getValue(context, StringDecoder.decode("", ""), Int::class.java) as Int?) ?: 0
            mergedData.put(StringDecoder.decode("", ""), lastCount)

            // Medal data is merged by MedalManager, which writes its own result into mergedData.
            MedalManager.mergeRemoteConfig(context, remoteData, this.localData, mergedData)
            // Saves all merged values in one edit. The change times below are written only if this
            // save reports success.
            val saved = AppPrefs.editPrefs(context, { editor ->
                writeAll(floatPref, booleanFromEither, weightUnit, lastInputWeight, heightUnit, intPref, birthdayYear, age, adsEnabled, noAdsFlag, defaultOnFlag, selectedOption, selectedText, levelId, levelProgress, planId, planProgress, exerciseId, exerciseProgress, teacherType, restTime, lastCount, firstCount, secondCount, thirdCount, firstText, secondText, thirdText, editor)
            }, true)
            if (saved) {

                // One timestamp is shared by every synced key, so all of them get the same change
                // time from this merge.
                val currentTimeMillis = System.currentTimeMillis()

                val edit: SharedPreferences.Editor = TimestampPrefs.sharedPreferences.edit()

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong("sp_key_birthday_year" + suffix, currentTimeMillis)

                edit.putLong("sp_key_age_year" + suffix, currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(levelId, currentTimeMillis)

                edit.putLong(planId, currentTimeMillis)

                edit.putLong(exerciseId, currentTimeMillis)

                edit.putLong("sp_teacher_type" + suffix, currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                edit.putLong(StringDecoder.decode("", ""), currentTimeMillis)

                // commit() writes synchronously, so the new change times are stored before merge
                // returns.
                edit.commit()
            }
            EventLogger.log(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            // The merged JSON is returned whether or not the save succeeded.
            return mergedData.toString()
        } catch (e: Exception) {
            try {
                // Logs the exception's class and message. A failure while logging is caught
                // separately, so the method still returns an empty string.
                EventLogger.log(context, StringDecoder.decode("", ""), "${e.javaClass} ${e.message}")
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Builds the local side of a sync: each value, and usually its change time from putTimestamp.
     * The result is the JSON string that merge's localData parameter expects.
     */
    fun exportData(context: Context): String {
        val jSONObject = JSONObject()
        try {
            jSONObject.put(StringDecoder.decode("", ""), ReminderPref.getString(StringDecoder.decode("", ""), ""))
            // The reminder value is stored a second time under "reminders" + suffix, the position
            // where other keys keep their change time.
            jSONObject.put("reminders$suffix", ReminderPref.getString(StringDecoder.decode("", ""), ""))
            jSONObject.put(StringDecoder.decode("", ""), DislikePref.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")))
            jSONObject.put(StringDecoder.decode("", ""), ProgressPref.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")))
            // The defaults apply when a preference was never set. For example, this float reads as
            // -1.0 and the next int reads as 2 when absent.
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getFloat(context, StringDecoder.decode("", ""), -1.0f))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getBoolean(context, StringDecoder.decode("", ""), false))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getWeightUnit(context))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getLastInputWeight(context))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getHeightUnit(context))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getInt(context, StringDecoder.decode("", ""), 2))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getBirthdayYear(context))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getAgeYear(context))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AdManager.isAdsEnabled())
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), MeasureSettings.getMeasure())
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AnalyticsHelper.isSoundEnabled())
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AnalyticsHelper.getVolume())
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), SettingsStore.wifiOnly)
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), SettingsStore.isDarkMode)
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), SettingsStore.isAnalyticsEnabled)
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), SettingsStore.isAutoUpdate)
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), SettingsStore.textScale)
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), SettingsStore.selectedLanguage)
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AdManager.getAdsSetting(context))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getBoolean(context, StringDecoder.decode("", ""), true))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            // The default for this flag is the opposite of the current ads-enabled state.
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getBoolean(context, StringDecoder.decode("", ""), !AdManager.isAdsEnabled()))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getBoolean(context, StringDecoder.decode("", ""), true))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            // These keys are built the same way as in merge. The !! calls mean a null key throws a
            // NullPointerException. That is not a JSONException, so it passes out of this method
            // uncaught.
            val levelId = WorkoutProgressUtils.buildKey(0, 0)
            jSONObject.put(levelId, AppPrefs.getInt(context, levelId, 0))
            putTimestamp(context, jSONObject, levelId!!)
            val planId = WorkoutProgressUtils.buildKey(0, 1)
            jSONObject.put(planId, AppPrefs.getInt(context, planId, 0))
            putTimestamp(context, jSONObject, planId!!)
            val exerciseId = WorkoutProgressUtils.buildKey(0, 2)
            jSONObject.put(exerciseId, AppPrefs.getInt(context, exerciseId, 0))
            putTimestamp(context, jSONObject, exerciseId!!)
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getInt(context, StringDecoder.decode("", ""), 1))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getInt(context, StringDecoder.decode("", ""), 0))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getBoolean(context, StringDecoder.decode("", ""), false))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getBoolean(context, StringDecoder.decode("", ""), true))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getLong(context, StringDecoder.decode("", ""), 0L))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getString(context, StringDecoder.decode("", ""), ""))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            // This change time is written directly and not through putTimestamp. Its key is the
            // one merge compares for rest time.
            jSONObject.put("sp_rest_time$suffix", TimestampPrefs.getLongValue(StringDecoder.decode("", "")))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getRestTime(context))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getInt(context, StringDecoder.decode("", ""), 0))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getSubType(context))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getInt(context, StringDecoder.decode("", ""), 0))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getInt(context, StringDecoder.decode("", ""), 0))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getInt(context, StringDecoder.decode("", ""), 0))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getString(context, StringDecoder.decode("", ""), ""))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getString(context, StringDecoder.decode("", ""), ""))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            jSONObject.put(StringDecoder.decode("", ""), AppPrefs.getString(context, StringDecoder.decode("", ""), ""))
            putTimestamp(context, jSONObject, StringDecoder.decode("", ""))
            // MedalManager adds its own fields to the same object, matching the mergeRemoteConfig
            // call in merge.
            MedalManager.exportToJson(context, jSONObject)
        } catch (e: JSONException) {
            // A JSONException stops the export partway through. The values added before it are
            // still returned.
            e.printStackTrace()
        }
        return jSONObject.toString()
    }
}
