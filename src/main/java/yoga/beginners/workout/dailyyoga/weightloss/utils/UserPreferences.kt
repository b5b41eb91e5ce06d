/*
 * Stores user profile and plan settings as key-value pairs in one private SharedPreferences file
 * through the typed get/put helpers at the bottom. Most accessors are one-line wrappers that pass
 * a decoded key and a default to those helpers. With a null Context the helper writes do nothing
 * and the reads return their default. A few setters convert units before storing and their paired
 * getters apply the opposite-named conversion, so writer and reader must use the same unit code.
 * setGenderCode and setGoalMode also write a second key as a side effect.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.content.SharedPreferences
import app.common.StringDecoder
import app.settings.AppPrefs

object UserPreferences {

    /**
     * The file name is decoded once, when the object initialises, and getPrefs uses it for every
     * helper below.
     */
    private val PREF_NAME = StringDecoder.decode("", "")

    /**
     * Returns the object itself, so UserPreferences.instance and UserPreferences are the same
     * singleton.
     */
    val instance: UserPreferences
        get() = this

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * getSavedString and setStatement go through AppPrefs with a non-null Context. getStatement
     * reads with getString4 from this object's own file.
     */
    fun getSavedString(context: Context): String  = AppPrefs.getString3(context, StringDecoder.decode("", ""), "")
    fun setStatement(context: Context, statement: String) = AppPrefs.setString(context, StringDecoder.decode("", ""), statement)
    /**
     * getString4 returns String?, so the elvis turns a null into an empty String for callers.
     */
    fun getStatement(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""


    /**
     * Stored with apply as a Long. getLastUpdated returns 0 when nothing was written or the
     * context is null.
     */
    fun setTimestamp(context: Context?, timestamp: Long) = putLongValue(context, StringDecoder.decode("", ""), timestamp)
    fun getLastUpdated(context: Context?): Long = getLongValue(context, StringDecoder.decode("", ""), 0L)

    fun setAreaPreference(context: Context?, area: String) = putStringValue(context, StringDecoder.decode("", ""), area)
    fun getPreferredFocus(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""

    fun setLevelPreference(context: Context?, level: String) = putStringValue(context, StringDecoder.decode("", ""), level)
    fun getCoachName(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""


    fun setRepeatCount(context: Context?, repeatCount: Int) = putIntValue(context, StringDecoder.decode("", ""), repeatCount)
    /**
     * Reads through getPrefs directly instead of getIntValue, with 1 as the default. A null
     * context also yields 1.
     */
    fun getRepeatCount(context: Context?): Int {
        context ?: return 1
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 1)
    }

    /**
     * Only unit code 3 changes the value: it is multiplied by 12 and then passed to
     * UnitConverter.scaleUpLength with 3. For example, 5 becomes 60 before scaling. Every other
     * code is stored as given.
     */
    fun setWeightConverted(context: Context?, weight: Float, i: Int) {
        var weightOut = weight
        if (i == 3){
            weightOut *= 12
            weightOut = UnitConverter.scaleUpLength(weightOut.toDouble(),3).toFloat()
        }
        putFloatValue(context, StringDecoder.decode("", ""), weightOut)
    }
    /**
     * For code 3 this undoes setWeightConverted's steps in reverse order: scaleDownLength first,
     * then division by 12. A missing value or null context reads as 0 before any conversion.
     */
    fun getWeightInUnit(context: Context?, weightUnit: Int): Float {
        var weight = getFloatValue(context,StringDecoder.decode("", ""), 0f)
        if (weightUnit == 3){
            weight = UnitConverter.scaleDownLength(weight.toDouble(),3).toFloat()/12
        }
        return weight
    }

    /**
     * Code 1 stores the result of kilogramsToPounds. getHeightAsUnit applies poundsToKilograms for
     * the same code. Any other code is stored and read unchanged.
     */
    fun setHeightConverted(context: Context?, height: Float, i: Int) {
        var heightOut = height
        if (i == 1){
            heightOut = UnitConverter.kilogramsToPounds(heightOut.toDouble(),1).toFloat()
        }
        putFloatValue(context, StringDecoder.decode("", ""), heightOut)
    }
    fun getHeightAsUnit(context: Context?, heightUnit: Int): Float {
        var height = getFloatValue(context, StringDecoder.decode("", ""), 0f)
        if (heightUnit == 1){
            height = UnitConverter.poundsToKilograms(height.toDouble(),1).toFloat()
        }
        return height
    }

    // === Weight ===
    fun setWeightInUnit(context: Context?, weight: Float, unit: Int) {
        var weightInPounds = weight
        if (unit == 1) {
            weightInPounds = UnitConverter.kilogramsToPounds(weight.toDouble(), 1).toFloat()
        }
        putFloatValue(context, StringDecoder.decode("", ""), weightInPounds)
    }


    // === Age ===
    fun setAge(context: Context?, age: Int) = putIntValue(context, StringDecoder.decode("", ""), age)

    // === Level ===
    fun setLevelCode(context: Context?, levelCode: Int) = putIntValue(context, StringDecoder.decode("", ""), levelCode)
    fun getLevelCode(context: Context?): Int = getIntValue(context, StringDecoder.decode("", ""), 0)

    // === Frequency ===
    fun setFrequency(context: Context?, frequency: Int) = putIntValue(context, StringDecoder.decode("", ""), frequency)

    // === Gender Flow ===
    fun setGenderCode(context: Context?, genderCode: Int) {
        putIntValue(context, StringDecoder.decode("", ""), genderCode)
        if (genderCode == 0) {
            putIntValue(context, StringDecoder.decode("", ""), 3)
        } else {
            putIntValue(context, StringDecoder.decode("", ""), 0)
        }
    }

    /**
     * Returns 3 both for a null context and for a missing key.
     */
    fun getGenderCode(context: Context?): Int {
        context ?: return 3
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 3)
    }

    // === Goal Mode Flow ===
    fun setGoalMode(context: Context?, goalMode: Int) {
        putIntValue(context, StringDecoder.decode("", ""), goalMode)
        if (goalMode == 3) {
            putIntValue(context, StringDecoder.decode("", ""), 0)
        } else {
            putIntValue(context, StringDecoder.decode("", ""), 1)
        }
    }


    fun setHeight(context: Context?, height: Int) = putIntValue(context, StringDecoder.decode("", ""), height)
    fun setLanguage(context: Context?, string: String) = putStringValue(context, StringDecoder.decode("", ""), string)
    fun setArea(context: Context?, area: String)= putStringValue(context, StringDecoder.decode("", ""), area)

    fun setReachingGoal(context: Context?, reachingGoal: String) = putStringValue(context, StringDecoder.decode("", ""), reachingGoal)

    fun setDifficulty(context: Context?, difficultyCode: Int) = putIntValue(context, StringDecoder.decode("", ""), difficultyCode)
    fun setPreferLevel(context: Context?, preferLevel: String) = putStringValue(context, StringDecoder.decode("", ""), preferLevel)
    fun setCounter(context: Context?, flag: Int) = putIntValue(context, StringDecoder.decode("", ""), flag)

    fun setLevel(context: Context?, level:String) = putStringValue(context, StringDecoder.decode("", ""), level)
    fun setDayIndex(context: Context?, dayIndex: Int) = putIntValue(context, StringDecoder.decode("", ""), dayIndex)

    fun setRewardWay(context: Context?, rewardWay: String) = putStringValue(context, StringDecoder.decode("", ""), rewardWay)
    fun setBiggestChallenge(context: Context?, biggestChallenge: String) = putStringValue(context, StringDecoder.decode("", ""), biggestChallenge)
    fun setDayCount(context: Context?, dayCount: Int) = putIntValue(context, StringDecoder.decode("", ""), dayCount)
    fun setDiscomfort(context: Context?,discomfort:String) = putStringValue(context, StringDecoder.decode("", ""), discomfort)
    fun setPreferPose(context: Context?, preferPose: String) = putStringValue(context, StringDecoder.decode("", ""), preferPose)
    fun setPlace(context: Context?, place: String) = putStringValue(context, StringDecoder.decode("", ""), place)
    /**
     * The Boolean is stored as an Int, 1 for true and 0 for false.
     */
    fun setFlag(context: Context?, flag: Boolean) = putIntValue(context, StringDecoder.decode("", ""), if (flag) 1 else 0)
    fun setGoal(context: Context?, goal: String) = putStringValue(context, StringDecoder.decode("", ""), goal)


    /**
     * True only when the stored Int is exactly 1. A missing value or null context gives 0, which
     * is false.
     */
    fun isFlagSet(context: Context?): Boolean =getIntValue(context, StringDecoder.decode("", ""), 0) == 1
    fun getDayCount(context: Context?): Int =getIntValue(context, StringDecoder.decode("", ""), 0)
    fun getStepCount(context: Context?): Int =getIntValue(context, StringDecoder.decode("", ""), 0)
    fun setStepCount(context: Context?, value: Int)  = putIntValue(context, StringDecoder.decode("", ""), value)
    fun getToken(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getTimeZone(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getDeviceId(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getLanguage(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getUnitName(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getWeightKg(context: Context?, weight_code: Int): Float {
        var weight = getFloatValue(context, StringDecoder.decode("", ""), 0f)
        if (weight_code == 1){
            weight = UnitConverter.poundsToKilograms(weight.toDouble(),1).toFloat()
        }
        return weight
    }
    fun getNickname(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getGoalText(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getSavedValue(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getEmail(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    /**
     * Returns -1 when nothing is stored or the context is null, so an unset value differs from a
     * stored 0. Several getters below use the same default.
     */
    fun getRewardCount(context: Context?): Int = getIntValue(context, StringDecoder.decode("", ""), -1)
    /**
     * The default here is 45 rather than 0 or -1.
     */
    fun getTargetMinutes(context: Context?): Int = getIntValue(context, StringDecoder.decode("", ""), 45)

    fun getAvatarUrl(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getCompletedCount(context: Context?): Int =getIntValue(context, StringDecoder.decode("", ""), -1)
    fun getPlanId(context: Context?): Int = getIntValue(context, StringDecoder.decode("", ""), -1)
    fun getReminderHour(context: Context?): Int = getIntValue(context, StringDecoder.decode("", ""), -1)
    fun getCoinCount(context: Context?): Int = getIntValue(context, StringDecoder.decode("", ""), -1)
    fun getStreak(context: Context?): Int = getIntValue(context, StringDecoder.decode("", ""), -1)
    fun setStreak(context: Context?, streak: Int) = putIntValue(context, StringDecoder.decode("", ""), streak)
    fun setBodyShape(context: Context?, shape: Int) = putIntValue(context, StringDecoder.decode("", ""), shape)
    fun setPreviousIndex(context: Context?, index: Int) = putIntValue(context, StringDecoder.decode("", ""), index)
    fun setStatus(context: Context?, status: String) = putStringValue(context, StringDecoder.decode("", ""), status)
    /**
     * Delegates to setBiggestChallenge, so both names write the same key.
     */
    fun saveBiggestChallengeAnswer(context: Context?, answer: String) = setBiggestChallenge(context, answer)
    fun getBiggestChallengeAnswer(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getFeels(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getFitnessLevel(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getLevel(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getStatementText(context: Context?): String = getStatement(context)
    fun getGoal(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    fun getPlace(context: Context?): String = getString4(context, StringDecoder.decode("", ""), "") ?: ""
    /**
     * Delegates to setWeightInUnit, so unit 1 also triggers kilogramsToPounds and the value goes
     * to that method's key.
     */
    fun setHeightInUnit(context: Context?, value: Float, unit: Int) = setWeightInUnit(context, value, unit)
    fun getLastInputWeight(context: Context?): Int = getGenderCode(context)
    // The gender choice is stored with setRepeatCount and read as getCompletedCount (1 = male, 2 = female)
    fun getGender(context: Context?): Int = getCompletedCount(context)
    fun setCurrentShape(context: Context?, shape: Int) = putIntValue(context, StringDecoder.decode("", ""), shape)
    fun getCurrentShape(context: Context?): Int = getIntValue(context, StringDecoder.decode("", ""), -1)
    fun setSex(context: Context?, sex: Int) = putIntValue(context, StringDecoder.decode("", ""), sex)


    // 工具方法
    fun putIntValue(context: Context?, key: String?, value: Int) {
        context ?: return
        getPrefs(context).edit().putInt(key, value).commit()
    }

    fun getIntValue(context: Context?, key: String?, defValue: Int): Int {
        context ?: return defValue
        return getPrefs(context).getInt(key, defValue)
    }

    /**
     * The value is non-null asserted, so passing null throws NullPointerException before anything
     * is written.
     */
    fun putLongValue(context: Context?, key: String?, value: Long?) {
        context ?: return
        getPrefs(context).edit().putLong(key, value!!).apply()
    }

    fun getLongValue(context: Context?, key: String?, defValue: Long): Long {
        context ?: return defValue
        return getPrefs(context).getLong(key, defValue)
    }

    fun putFloatValue(context: Context?, key: String?, value: Float) {
        context ?: return
        getPrefs(context).edit().putFloat(key, value).apply()
    }

    fun getFloatValue(context: Context?, key: String?, defValue: Float): Float {
        context ?: return defValue
        return getPrefs(context).getFloat(key, defValue)
    }

    /**
     * On Android, putString with a null value removes the key, so a later read returns the
     * caller's default.
     */
    fun putStringValue(context: Context?, key: String?, value: String?) {
        context ?: return
        getPrefs(context).edit().putString(key, value).apply()
    }

    /**
     * Returns defValue for a null context or a missing key. The result is nullable only because
     * defValue may be null.
     */
    fun getString4(context: Context?, key: String?, defValue: String?): String? {
        context ?: return defValue
        return getPrefs(context).getString(key, defValue)
    }



    /**
     * Removes every key in this object's preferences file, asynchronously through apply. Values
     * written through AppPrefs are not touched here.
     */
    fun clearAll(context: Context?) {
        context ?: return
        getPrefs(context).edit().clear().apply()
    }


}
