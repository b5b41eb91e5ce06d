/*
 * Keeps the badge catalogue and decides when badges unlock, storing counters, accumulated calories
 * and per-badge unlock times in one private SharedPreferences file. Every list getter first
 * reloads unlock times from storage into the shared in-memory Medal objects, so the list always
 * mirrors what was last saved. After a session, updateMedalsAfterSession settles calorie, workout,
 * day and login badges in that order, giving each a slightly later timestamp so that sorting by
 * time keeps that order. Each counter write also records a timestamp through TimestampPrefs, and
 * exportToJson and mergeRemoteConfig use those timestamps to resolve local against remote data.
 */
package yoga.beginners.workout.dailyyoga.weightloss.data

import android.content.Context
import android.content.SharedPreferences
import analytics.AppContextHolder
import analytics.EventLogger
import build.BuildInfo
import app.calendar.Medal
import app.common.StringDecoder
import locale.LocaleHelper
import app.settings.AppPrefs
import app.settings.DateUtils
import app.settings.Prefs
import org.json.JSONObject
import java.util.Date
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TimestampPrefs

/**
 * 徽章管理器
 * 
 * 管理应用中的徽章系统，包括徽章等级划分、解锁记录、显示逻辑等
 */
object MedalManager {
    /**
     * Overwritten from Prefs.getVisitCount on every reloadMedals call, so it only reflects the
     * value at the most recent list read.
     */
    var cachedIndex = 0 // 每次刷新徽章时重新读取
        private set
    /**
     * Set by recordLogin and consumed by updateMedalsAfterSession, which persists its unlock time
     * a second time and adds it to the result only when the day and flag checks pass; it is never
     * cleared here.
     */
    var pendingMedal: Medal? = null // 最近一次登录时解锁的徽章，完成训练时一并结算
    /**
     * These four keys name the counters in the badge preferences file and are also the JSON field
     * names used by exportToJson and mergeRemoteConfig.
     */
    @JvmField val loginCountKey = StringDecoder.decode("", "") // 登录天数累计键
    @JvmField val workoutCountKey = StringDecoder.decode("", "") // 运动阶段轮次统计键
    @JvmField val dayCountKey = StringDecoder.decode("", "") // 日常阶段轮次统计键
    @JvmField val calorieKey = StringDecoder.decode("", "") // 累计卡路里的键
    /**
     * Shared mutable objects: unlock functions change unlockTime on these same instances that the
     * getters return, and reloadMedalList replaces the whole list.
     */
    private var medals: MutableList<Medal>  // 徽章列表

/**
 * 初始化时构建徽章列表
 */
init {
    // Built from the application context, so texts use its resources until reloadMedalList
    // rebuilds them with a localized context.
    val ctx = AppContextHolder.context.applicationContext
    medals = buildMedals(ctx)

}
    /**
     * 重新加载徽章数据
     * 
     * 从本地存储中加载徽章的解锁状态和日期
     * 
     * @param context 应用上下文
     */
    private fun reloadMedals(context: Context){
        // Each call rereads every badge's stored time, so any in-memory unlockTime not yet saved
        // through saveMedalTime is replaced by the stored value (0 when absent).
        cachedIndex = Prefs.getVisitCount(context)
        medals.forEach{
            val date = loadMedalTime(context, it)
            it.unlockTime = date
        }
    }
    //解锁日常阶段徽章
    //如果今天还没有解锁过日常徽章，则解锁下一款
    //否则不解锁
    private fun unlockDayMedal(context: Context, targetTime:Long): Medal? {
        // Refuses when any day badge was already unlocked today; in that case the day counter is
        // not advanced either.
        var canUnlock = canUnlockDayMedal(context)
        if (!canUnlock){
            return null
        }
        // The counter is the number of allowed day rounds so far; it starts at 0 when nothing is
        // stored.
        val dayCount = loadInt(context, dayCountKey, 0)
        val daysMedals = getMedalsByType(context, 300) // 3款日常徽章
        // 把已完成的轮次换算成下一轮的序号
        var playedTimes = dayCount + 1

        // Index follows the list order from buildMedals: dayCount 0 unlocks the first day badge
        // (id 3), 2 unlocks id 5, and 3 or more finds none.
        var medal = daysMedals.getOrNull(playedTimes - 1)
        medal?.apply {
            unlockTime = if (targetTime == 0L) System.currentTimeMillis() else targetTime
            saveMedalTime(context, this)
        }
        // Saved even when no badge matched, so after the third badge the counter keeps growing by
        // one per allowed day (3 becomes 4, and so on).
        saveInt(context, dayCountKey, playedTimes)
        return medal
    }
    //解锁运动阶段徽章
    //前三轮依次解锁对应的运动徽章
    //之后不再解锁
    private fun unlockWorkoutMedal(context: Context, targetTime: Long): Medal? {

        // Unlike the day counter, this one is read and advanced on every non-pair session with no
        // once-per-day check.
        val workoutCount = loadInt(context, workoutCountKey, 0)

        // 把已完成的轮次换算成下一轮的序号
        var playedTimes = workoutCount + 1
        // Example: a stored count of 0 gives playedTimes 1 and badge index 0 (id 0); a count of 3
        // gives playedTimes 4, outside 1..3, so no badge, but 4 is still saved below.
        var medal = if (playedTimes in 1..3) {   //目前有三款运动徽章
            getMedalsByType(context, 200).getOrNull(workoutCount)
        } else {
            null
        }

        medal?.apply {
            unlockTime = if (targetTime == 0L) System.currentTimeMillis() else targetTime
            saveMedalTime(context, this)
        }
        // Always written, which also stamps the key's change time for sync through
        // notifyKeyChanged.
        saveInt(context, workoutCountKey, playedTimes)
        return medal
    }

    /**
     * Creates thirteen badges in four categories: 200 for workout (ids 0-2), 300 for day (ids
     * 3-5), 100 for calories (ids 6-8) and 400 for login (ids 9, 10, 11 and 15). Each badge starts
     * with unlockTime 0, meaning locked.
     */
    private fun buildMedals(context: Context): MutableList<Medal> {
        /* ===== 运动阶段 3 款 ===== */
        val m1 = Medal(
            id = 0,
            name = context.getString(R.string.one_time, StringDecoder.decode("", "")),
            locked = R.drawable.medal_workout_lock_1, unlocked = R.drawable.medal_workout_unlock_1,
            unlockTime = 0L,category = 200,
            tips = context.getString(R.string.earn_this_by_gpt, context.getString(R.string.complete_workout_1_time_gpt,'1')),
            displaySub = context.getString(R.string.complete_workout_1_time_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        val m2 = Medal(
            id = 1,
            name = context.getString(R.string.x_time,StringDecoder.decode("", "")),
            locked = R.drawable.medal_workout_lock_2, unlocked = R.drawable.medal_workout_unlock_2,
            unlockTime = 0L,category = 200,
            tips =  context.getString(R.string.earn_this_by_gpt,context.getString(R.string.complete_workout_x_times_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.complete_workout_x_times_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        val m3 = Medal(
            id = 2,
            name = context.getString(R.string.x_time,StringDecoder.decode("", "")),
            locked = R.drawable.medal_workout_lock_3, unlocked = R.drawable.medal_workout_unlock_3,
            unlockTime = 0L,category = 200,
            tips = context.getString(R.string.earn_this_by_gpt,context.getString(R.string.complete_workout_x_times_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.complete_workout_x_times_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        /* ===== 日常阶段 3 款 ===== */

        val m4 = Medal(
            id = 3,
            name = context.getString(R.string.medal_total_day_name_gpt, StringDecoder.decode("", "")),
            locked = R.drawable.medal_day_lock_1, unlocked = R.drawable.medal_day_unlock_1,
            unlockTime = 0L,category = 300,
            tips =context.getString(R.string.earn_this_by_gpt, context.getString(R.string.medal_total_day_name_sub_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.medal_total_day_name_sub_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        val m5 = Medal(
            id = 4,
            name = context.getString(R.string.medal_total_days_name_gpt,StringDecoder.decode("", "")),
            locked = R.drawable.medal_day_lock_2, unlocked = R.drawable.medal_day_unlock_2,
            unlockTime = 0L,category = 300,
            tips = context.getString(R.string.earn_this_by_gpt,context.getString(R.string.medal_total_days_name_sub_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.medal_total_days_name_sub_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        val m6 = Medal(
            id = 5,
            name = context.getString(R.string.medal_total_days_name_gpt,StringDecoder.decode("", "")),
            locked = R.drawable.medal_day_lock_3, unlocked = R.drawable.medal_day_unlock_3,
            unlockTime = 0L,category = 300,
            tips = context.getString(R.string.earn_this_by_gpt,context.getString(R.string.medal_total_days_name_sub_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.medal_total_days_name_sub_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )

        /* ===== 卡路里阶段 3 款 ===== */

        val m7 = Medal(
            id = 6,
            name = context.getString(R.string.x_kcal,StringDecoder.decode("", "")),
            locked = R.drawable.medal_calorie_lock_1, unlocked = R.drawable.medal_calorie_unlock_1,
            unlockTime = 0L,category = 100,
            tips = context.getString(R.string.earn_this_by_gpt,context.getString(R.string.burn_x_kcal_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.x_kcal_burned_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        val m8 = Medal(
            id = 7,
            name = context.getString(R.string.x_kcal,StringDecoder.decode("", "")),
            locked = R.drawable.medal_calorie_lock_2, unlocked = R.drawable.medal_calorie_unlock_2,
            unlockTime = 0L,category = 100,
            tips = context.getString(R.string.earn_this_by_gpt,context.getString(R.string.burn_x_kcal_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.x_kcal_burned_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        val m9 = Medal(
            id = 8,
            name = context.getString(R.string.x_kcal,StringDecoder.decode("", "")),
            locked = R.drawable.medal_calorie_lock_3, unlocked = R.drawable.medal_calorie_unlock_3,
            unlockTime = 0L,category = 100,
            tips = context.getString(R.string.earn_this_by_gpt,context.getString(R.string.burn_x_kcal_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.x_kcal_burned_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        /* ===== 登录阶段 4 款 ===== */

        val m10 = Medal(
            id = 9,
            name = context.getString(R.string.first_day_login_gpt),
            locked = R.drawable.medal_login_lock_1, unlocked = R.drawable.medal_login_unlock_1,
            unlockTime = 0L,category = 400,
            tips = context.getString(R.string.earn_this_by_gpt,context.getString(R.string.log_in_badge_des_1_day_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.log_in_badge_des_1_day_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        val m11 = Medal(
            id = 10,
            name = context.getString(R.string.log_in_x_days_gpt,StringDecoder.decode("", "")),
            locked = R.drawable.medal_login_lock_2, unlocked = R.drawable.medal_login_unlock_2,
            unlockTime = 0L,category = 400,
            tips = context.getString(R.string.earn_this_by_gpt,context.getString(R.string.log_in_x_days_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.log_in_badge_des_x_days_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        val m12 = Medal(
            id = 11,
            name = context.getString(R.string.log_in_x_days_gpt,StringDecoder.decode("", "")),
            locked = R.drawable.medal_login_lock_3, unlocked = R.drawable.medal_login_unlock_3,
            unlockTime = 0L,category = 400,
            tips = context.getString(R.string.earn_this_by_gpt,context.getString(R.string.log_in_x_days_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.log_in_badge_des_x_days_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        // Id 15 rather than 12 matters: recordLogin matches a login badge by id 8 + login count,
        // so this one is reached at a count of 7.
        val m13 = Medal(
            id = 15,
            name = context.getString(R.string.log_in_x_days_gpt,StringDecoder.decode("", "")),
            locked = R.drawable.medal_login_lock_7, unlocked = R.drawable.medal_login_unlock_7,
            unlockTime = 0L,category = 400,
            tips =context.getString(R.string.earn_this_by_gpt,context.getString(R.string.log_in_x_days_gpt,StringDecoder.decode("", ""))),
            displaySub = context.getString(R.string.log_in_badge_des_x_days_gpt,StringDecoder.decode("", "")),
            key = StringDecoder.decode("", ""), workoutKey = StringDecoder.decode("", ""), dayKey = StringDecoder.decode("", "")
        )
        // Order within each category is load-bearing, because getMedalsByType keeps it and the
        // unlock functions pick badges by position as the tier number.
        return mutableListOf(
            // 运动阶段 0~2
            m1, m2, m3,

            // 日常阶段 3~5
            m4, m5, m6,

            // 卡路里阶段 6~8
            m7, m8, m9,

            // 登录阶段 9~11、15
            m10, m11, m12,m13
        )
    }
    /** * 获取SharedPreferences实例
     * 
     * @param context 应用上下文
     * @return SharedPreferences实例
     */
    @Synchronized private fun getPreferences(context: Context): SharedPreferences
            = context.getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE)

    /** * 加载徽章完成日期
     *
     * @param context 应用上下文
     * @param medal 徽章对象
     * @return 徽章完成日期，如果徽章未完成则返回0
     */
    private fun loadMedalTime(context: Context, medal: Medal): Long = getPreferences(context)
        .getLong(medal.key, 0L)

    // 把徽章的解锁时间写进本地偏好，键为徽章的 key
    fun saveMedalTime(context: Context, medal: Medal) = getPreferences(context) .edit()
        .putLong(medal.key, medal.unlockTime).apply()

    /** * 保存浮点数值到SharedPreferences
     * 
     * @param context 应用上下文
     * @param key 存储键
     * @param value 要存储的浮点数值
     */
    @Synchronized fun saveFloat (context: Context?, key: String?, value: Float) {
        // A null context writes nothing and skips the timestamp update; the float loader likewise
        // falls back to its default.
        if (context==null) return
        // apply() writes asynchronously; reads through the same SharedPreferences instance see the
        // new value at once.
        getPreferences(context).edit().putFloat(key, value).apply()
        // Stamps the change time for the key so that sync merging can tell which side is newer;
        // the key must be non-null because notifyKeyChanged asserts it.
        notifyKeyChanged(key)
        }
    /** * 保存整数值到SharedPreferences
     * 
     * @param context 应用上下文
     * @param key 存储键
     * @param value 要存储的整数值
     */
    @Synchronized fun saveInt(context: Context?, key: String?, value: Int){
        // Same rule as saveFloat: without a context nothing is saved or timestamped.
        if (context==null) return
        getPreferences(context).edit().putInt(key, value).apply()
        notifyKeyChanged(key) }
    /** * 从SharedPreferences加载浮点数值
     * 
     * @param context 应用上下文
     * @param key 存储键
     * @param default 默认值
     * @return 存储的浮点数值，如果不存在则返回默认值
     */
    @Synchronized fun loadFloat (context: Context?, key: String?, default: Float): Float {
        // Returns the given default both for a null context and for a key that has no stored
        // value.
        if (context==null) return default
        return getPreferences(context).getFloat(key, default)
    }
    /** * 从SharedPreferences加载整数值
     * 
     * @param context 应用上下文
     * @param key 存储键
     * @param default 默认值
     * @return 存储的整数值，如果不存在则返回默认值
     */
    @Synchronized fun loadInt(context: Context?, key: String?, default: Int): Int{
        // Callers pass 0 as default, so a fresh install reads every counter as 0.
        if (context==null) return default
        return getPreferences(context).getInt(key, default)
    }

    /**
     * 判断今天是否还可以解锁日常徽章
     * 
     * 如果今天已经解锁过任一日常徽章，则不能再解锁
     * 
     * @param context 应用上下文
     * @return 是否可以解锁日常徽章
     */
    private fun canUnlockDayMedal(context: Context): Boolean {
        // Stays true when no day badge has a positive unlock time, for example on a fresh install.
        var canUnlock = true
        val dayMedals = getMedalsByType(context, 300) // 3款日常徽章
        // Locked badges keep unlockTime 0 and are skipped, so only real unlock dates are compared
        // with today.
        dayMedals
            .filter { it.unlockTime > 0L }
            .forEach {
                if (DateUtils.isSameDay(Date(it.unlockTime), Date(System.currentTimeMillis()))) {
                    canUnlock = false
                    // This only moves to the next element; the result is still false once any
                    // same-day badge has been seen.
                    return@forEach
                }
            }
        return canUnlock
    }

    /**
     * 从JSON配置中获取数值并进行比较
     * 
     * @param context 上下文
     * @param key 配置键名
     * @param config 配置JSON对象
     * @param otherConfig 另一个配置JSON对象
     * @param result 结果JSON对象
     * @param valueClass 值的类型（String::class.java, Int::class.java, Long::class.java, Boolean::class.java, Double::class.java）
     * @return Pair(时间戳较新一方的值, 该时间戳)，类型不支持或出错时为 Pair(null, 0)
     */
    private fun <T> parseRemoteValue(
        context: android.content.Context,
        key: String,
        config: org.json.JSONObject,
        otherConfig: org.json.JSONObject,
        result: org.json.JSONObject,
        valueClass: Class<T>
    ): Pair<T?, Long> {
        // Lookups that throw, such as getInt on a missing or non-numeric field, land in the catch
        // and yield Pair(null, 0), so the caller skips that value.
        try {
            // optLong gives 0 for an absent field, so a side without a timestamp loses to any side
            // that has one.
            val configTime = config.optLong("$key" + "")
            val otherTime = otherConfig.optLong("$key" + "")
            // Only a strictly newer config wins; equal timestamps pick otherConfig. Example: 500
            // against 500 takes otherConfig, 600 against 500 takes config.
            return if (configTime > otherTime) {
                result.put("$key" + "", configTime)
                // The winning timestamp is already written into result before this lookup, so it
                // stays there even if the lookup then fails.
                val value = when (valueClass) {
                    String::class.java -> config.getString("$key") as T
                    Int::class.java -> config.getInt("$key") as T
                    Long::class.java -> config.getLong("$key") as T
                    Boolean::class.java -> config.getBoolean("$key") as T
                    Double::class.java -> config.getDouble("$key") as T
                    else -> return Pair(null, 0L)
                }
                Pair(value, configTime)
            } else {
                result.put("$key" + "", otherTime)
                val value = when (valueClass) {
                    String::class.java -> otherConfig.getString("$key") as T
                    Int::class.java -> otherConfig.getInt("$key") as T
                    Long::class.java -> otherConfig.getLong("$key") as T
                    Boolean::class.java -> otherConfig.getBoolean("$key") as T
                    Double::class.java -> otherConfig.getDouble("$key") as T
                    else -> return Pair(null, 0L)
                }
                Pair(value, otherTime)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception; unsupported types return from inside the when instead.
        return Pair(null, 0L)
    }

    /**
     * 合并徽章解锁时间
     * 
     * 根据两个时间戳的大小关系，选择较新的时间作为徽章的解锁时间并保存到本地
     * 
     * @param key JSON键名（同时也是徽章key）
     * @param config 第一个JSON配置对象
     * @param otherConfig 第二个JSON配置对象
     * @return 最终胜出的徽章解锁时间
     */
    private fun mergeMedalTime(
        key: String,
        config: org.json.JSONObject,
        otherConfig: org.json.JSONObject
    ): Long {
        // Absent keys read as 0, so a badge unlocked only on one side keeps that side's time.
        val configTime = config.optLong(key)
        val otherTime = otherConfig.optLong(key)
        // Ties go to otherConfig, which mergeRemoteConfig passes as the local object.
        return if (configTime > otherTime) {
            // 谁的时间大存储谁的时间
            val medal = getMedals(AppContextHolder.context).find { it.key == key }
            medal?.run { unlockTime = configTime }
            saveMedalTime(AppContextHolder.context, medal!!)
            configTime
        } else {
            val medal = getMedals(AppContextHolder.context).find { it.key == key }
            medal?.run { unlockTime = otherTime }
            saveMedalTime(AppContextHolder.context, medal!!)
            otherTime
        }
    }

    /**
     * The context parameter is not used; the timestamp comes from TimestampPrefs.
     */
    private fun putCurrentValue(context: Context, result: JSONObject, key: String) {
        try {
            val actualKey = key
            // Reads the change time that notifyKeyChanged recorded for this key when the value was
            // last saved.
            val timestamp = TimestampPrefs.getLongValue(actualKey)
            result.put("$actualKey" + "", timestamp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called after every saveInt and saveFloat, which includes counter writes made by
     * mergeRemoteConfig itself.
     */
    private fun notifyKeyChanged(key: String?) {
        val timePref = TimestampPrefs
        // The assertion makes a null key throw here, after the value has already been queued for
        // writing.
        timePref.saveCurrentTime(key!!)
    }

    /**
     * Pass shouldAdd = false to re-evaluate the current count without incrementing it; with true
     * the new count is saved first.
     */
    fun recordLogin(context: Context, shouldAdd:Boolean = true) {
        val state = loadInt(context, loginCountKey, 0) // 登录徽章当前值
        // This function does not call canUnlockLoginMedal, so any once-per-day limit must be
        // applied by the caller.
        val newCount = if (shouldAdd) state + 1 else state
        if (shouldAdd)
            saveInt(context, loginCountKey, newCount)
        // 找到 id 匹配登录次数的徽章对象
        var medal = getMedalsByType(context, 400).find { it.id == 8+ newCount  }

        // Badges are matched by id 8 + count: count 1 gives id 9, 2 gives 10, 3 gives 11, 7 gives
        // 15; counts 4 to 6 and above 7 match nothing and leave pendingMedal unchanged.
        medal?.apply {
            unlockTime = System.currentTimeMillis()
            saveMedalTime(context, this) // 保存解锁时间（关键）
            pendingMedal = this
        }
    }

    /**
     * 今天尚未解锁过任何登录徽章时返回 true。
     */
    fun canUnlockLoginMedal(context: Context): Boolean {
        // Reading the list reloads times from storage, so a login badge saved earlier today is
        // seen here.
        getMedalsByType(context, 400)
            .filter { it.unlockTime > 0L }
            .forEach {
                // Returns as soon as one unlocked login badge falls on the current day, checked
                // with DateUtils.isSameDay against the device clock.
                if (DateUtils.isSameDay(Date(it.unlockTime), Date(System.currentTimeMillis())))
                    return false
            }
        return true
    }

    /**
     * 使用本地化后的上下文重建徽章列表，使文案反映当前语言环境。
     */
    fun reloadMedalList() {
        // The new objects start with unlockTime 0 until the next getter reloads them; pendingMedal
        // still refers to an object from the previous list.
        medals = buildMedals(LocaleHelper.localize(AppContextHolder.context))
    }

    /**
     * Each getter reloads first, so every call costs one preferences read per badge.
     */
    fun getMedals(context: Context): List<Medal> = reloadMedals(context).run { medals }

    /* ======== 可展示的徽章 ======== */
    fun getDisplayMedals(context: Context) = reloadMedals(context).run { medals.filter { it.isDisplayed } }
    /**
     * Keeps the order from buildMedals, which the unlock functions use as tier positions.
     */
    fun getMedalsByType(context: Context, type: Int) = reloadMedals(context).run {
        medals.filter { it.category == type }
    }
    /**
     * 按照“解锁时间降序 → 徽章类型降序”排序。
     */
    fun getMedalsSortedByTime(context: Context) = reloadMedals(context).run {
        // Locked badges have time 0 and sort last; equal times fall back to the higher category
        // number first.
        medals.sortedWith(
            compareByDescending<Medal> { it.unlockTime }.thenByDescending { it.category }
        )
    }

    /* ================= 解锁规则 ================= */

    /**
     * 完成一次训练后，依次结算卡路里、运动、日常与登录徽章，并把新解锁的徽章加入 list。
     */
        fun updateMedalsAfterSession(
            context: Context,
            calories: Float,   // 消耗多少kcal
            list: MutableList<Medal>,
            isForPairMode: Boolean = false
        ) {
            // 把「完成运动」这一瞬间的时间戳先存一份，后面所有解锁都用这个时间
            val now = System.currentTimeMillis()

            // 1. 逐轮发放卡路里徽章
            val unlockedCalorieMedals = mutableListOf<Medal>()
            // The returned value is the highest tier newly unlocked (0 to 3), and calorie badges
            // used now + tier as their times.
            val appendedTimes = unlockCalorieMedals(context, calories, unlockedCalorieMedals, now)
            // 后续徽章的时间依次后移 1 毫秒，避免重复时间戳
            var currentTimeMillis = appendedTimes + 1
            // 2. 运动/日常徽章（仅当不是配对模式时）
            var workoutMedal: Medal? = null
            var dayMedal: Medal? = null
            // In pair mode the workout and day counters are not touched at all, so no rounds are
            // counted.
            if (!isForPairMode) {
                // 3. 解锁本次运动对应的徽章
                workoutMedal = unlockWorkoutMedal(context, currentTimeMillis + now)
                // Example: if calorie tiers 1 and 2 were newly unlocked, the workout badge got now
                // + 3, and the increment makes the day badge get now + 4.
                workoutMedal?.let {
                    currentTimeMillis++
                    val time = when(it.id) {
                        // Maps badge ids 0, 1 and 2 to the event suffixes 0, 1 and 2; any other id
                        // also falls to 2.
                        0 -> 0
                        1 -> 1
                        else -> 2
                    }
                    // Logged only when a badge was actually unlocked this session.
                    EventLogger.logEvent(context, StringDecoder.decode("", ""), "success_milestones_$time")
                }
                // 4. 解锁日常徽章
                dayMedal = unlockDayMedal(context, currentTimeMillis + now)
                // The counter is advanced only on a successful unlock, so a login badge that
                // follows gets a still later time.
                dayMedal?.let {
                    currentTimeMillis++
                    val time = when(it.id) {
                        3 -> 0
                        4 -> 1
                        else -> 2
                    }
                    EventLogger.logEvent(context, StringDecoder.decode("", ""), "success_totals_$time")
                }
            }

            // 5. 读取登录计数键最近一次写入的时间戳
            val lastLoginTs = TimestampPrefs.getLongValue(loginCountKey)

            // 6. 有待结算的登录徽章、该时间戳在今天且本地开关为 true 时，写入解锁时间并记录事件；
            //    之后无论结果如何都把开关复位为 false。
            var loginUnlocked = false
            // All three conditions are needed: a login badge waiting from recordLogin, a login
            // counter last written today, and the stored flag being true.
            if (pendingMedal != null && DateUtils.isSameDay(Date(lastLoginTs), Date(System.currentTimeMillis()))
                && Prefs.getBoolean2(context, StringDecoder.decode("", ""), false)) {
                // Replaces the time set in recordLogin with the session-based time, so sorting
                // places the login badge after the others from this session.
                pendingMedal?.unlockTime = currentTimeMillis + now
                saveMedalTime(context, pendingMedal!!)
                val time = when(pendingMedal!!.id) {
                    9 -> 0
                    10 -> 1
                    11 -> 2
                    else -> 3
                }
                EventLogger.logEvent(context, StringDecoder.decode("", ""), "success_log_$time")
                loginUnlocked = true
            }
            // Reset on every call, so a second session on the same day cannot settle the login
            // badge again unless the flag is set true again.
            Prefs.putBoolean2(context, StringDecoder.decode("", ""), false)
            // 7. 如果结算了登录徽章，就把 pendingMedal 也加入结果集
            if (loginUnlocked) pendingMedal?.let { list.add(it) }
            // 8. 非配对模式时才加入运动/日常徽章
            if (!isForPairMode) {
                // The list ends up ordered login, day, workout, then calories.
                dayMedal?.let { list.add(it) }
                workoutMedal?.let { list.add(it) }
            }
            // 9. 将卡路里徽章追加到结果集
            if (unlockedCalorieMedals.isNotEmpty())
                // Calorie badges are appended in ascending tier order, as unlockCalorieMedals
                // collected them.
                list.addAll(unlockedCalorieMedals)
        }

    /**
     * 累计卡路里并逐档解锁卡路里徽章，新解锁的加入 medals；返回最后一个新解锁的档位（从 1 起），没有则为 0。
     */
    private fun unlockCalorieMedals(
        context: Context,
        calories: Float,
        medals: MutableList<Medal>,
        targetTime: Long
    ): Int {

        // The stored total carries across sessions; a fresh install starts at 0.
        val state = loadFloat(context, calorieKey, 0f) // 卡路里徽章当前值
        val newValue = state + calories
        val strides: Float  // 每一档所需的卡路里
        // The tier size is 1 kcal only outside debug builds when Prefs.isSoundEnabled is true;
        // otherwise each tier needs 100 kcal.
        strides = if (!BuildInfo.isDebugBuild() && Prefs.isSoundEnabled(context)) 1F else 100F
        // Below the first tier the new total is still saved and timestamped, and 0 is returned.
        if (newValue < strides) { // 如果连第一档都不到，不做任何奖励操作
            saveFloat(context, calorieKey, newValue)
            return 0
        }

        // The three calorie badges in tier order, with times freshly reloaded from storage.
        val distinctMedals = getMedalsByType(context, 100) // 3款卡路里徽章
        // Example with 100 kcal tiers: a stored 150 plus 80 gives 230, so 2 tiers are reached; 950
        // would give 9, capped to 3.
        var playedTimes = (newValue / strides).toInt() // 已达到的档数，最多 3 档
        if (playedTimes > 3) playedTimes = 3
        var delta = 0
        val unlockMedals = mutableListOf<Medal>()
        // 只给已达到的档位中尚未解锁的徽章写入解锁时间，已解锁的不重复写入
        var temp = 1
        // Every reached tier is checked from 1 upward, so tiers skipped earlier are unlocked
        // together in one session.
        while (temp <= playedTimes) {
            if (temp < 1) break
            val medal = distinctMedals.getOrNull(temp - 1)
            // Tiers already unlocked keep their first unlock time and are not returned again.
            if (medal != null && medal.unlockTime <= 0L) {
                delta = temp
                medal.apply {
                    // Adding the tier number gives each calorie badge its own time, now + 1, now +
                    // 2, now + 3.
                    unlockTime = targetTime + temp
                    saveMedalTime(context, this)
                }
                unlockMedals.add(medal)
                EventLogger.logEvent(context, StringDecoder.decode("", ""), "success_calorie_${temp - 1}")
            }
            temp++
        }
        // Appends to the caller's list; the parameter name medals here refers to that list, not to
        // the catalogue field.
        if (unlockMedals.isNotEmpty()) {
            unlockMedals.forEach { medals.add(it) }
        }
        // The total is saved uncapped, so calories past the third tier keep accumulating.
        saveFloat(context, calorieKey, newValue)
        // Returns the highest tier unlocked in this call, not the highest tier reached; it is 0
        // when every reached tier was already unlocked.
        return delta
    }

    /**
     * 合并远端与本地的徽章数据：按时间戳取较新的一方，写入 mergedObj 并保存到本地。
     */
    fun mergeRemoteConfig(context: Context, remoteObj: JSONObject, localObj: JSONObject, mergedObj: JSONObject) {
        // 处理loginCountKey
        val loginPair = parseRemoteValue(context, loginCountKey, remoteObj, localObj, mergedObj, Int::class.java)
        // A null first value means the lookup failed, and the local counter and its timestamp stay
        // as they were.
        loginPair.first?.let {
            mergedObj.put(loginCountKey, it)
            saveInt(context, loginCountKey, it)
            TimestampPrefs.setLongValue(loginCountKey, loginPair.second)
        }
        
        // 处理workoutCountKey
        val workoutPair = parseRemoteValue(context, workoutCountKey, remoteObj, localObj, mergedObj, Int::class.java)
        // Same newest-timestamp rule as the login counter; ties keep the local value.
        workoutPair.first?.let {
            mergedObj.put(workoutCountKey, it)
            saveInt(context, workoutCountKey, it)
            TimestampPrefs.setLongValue(workoutCountKey, workoutPair.second)
        }
        
        // 处理dayCountKey
        val dayPair = parseRemoteValue(context, dayCountKey, remoteObj, localObj, mergedObj, Int::class.java)
        // The merged day count decides which day badge unlockDayMedal picks next.
        dayPair.first?.let {
            mergedObj.put(dayCountKey, it)
            saveInt(context, dayCountKey, it)
            TimestampPrefs.setLongValue(dayCountKey, dayPair.second)
        }
        
        // 处理calorieKey
        val caloriePair = parseRemoteValue(context, calorieKey, remoteObj, localObj, mergedObj, Double::class.java)
        // Read as Double because JSON numbers come back that way, then stored as Float for
        // loadFloat.
        caloriePair.first?.let {
            // Converting to Float can lose precision for large totals.
            val floatValue = it.toFloat()
            mergedObj.put(calorieKey, floatValue)
            saveFloat(context, calorieKey, floatValue)
            TimestampPrefs.setLongValue(calorieKey, caloriePair.second)
        }
        
        // 合并徽章解锁时间
        getMedals(AppContextHolder.context).forEach { medal ->
            val mergedTime = mergeMedalTime(medal.key, remoteObj, localObj)
            // 将mergedTime put到mergedObj中
            mergedObj.put(medal.key, mergedTime)
            // 同时更新内存中的解锁时间
            medal.apply { unlockTime = mergedTime }
            // 将更新后的数据存入SharedPreferences
            saveMedalTime(AppContextHolder.context, medal)
        }
    }

    /**
     * 把本地的各项计数、累计卡路里及其时间戳和徽章解锁时间写入 rootObj，用于同步。
     */
    fun exportToJson(context: Context, rootObj: JSONObject) {
        // 导出loginCountKey
        val loginCount = loadInt(context, loginCountKey, 0)
        // Each counter is written as its value plus the change time that mergeRemoteConfig on the
        // other device compares.
        rootObj.put(loginCountKey, loginCount)
        // A failure while reading or writing the timestamp is caught and printed, and the value
        // stays exported.
        putCurrentValue(context, rootObj, loginCountKey)
        
        // 导出workoutCountKey
        val workoutCount = loadInt(context, workoutCountKey, 0)
        // Read from storage with a default of 0, so a device that never worked out exports 0.
        rootObj.put(workoutCountKey, workoutCount)
        putCurrentValue(context, rootObj, workoutCountKey)
        
        // 导出dayCountKey
        val dayCount = loadInt(context, dayCountKey, 0)
        rootObj.put(dayCountKey, dayCount)
        putCurrentValue(context, rootObj, dayCountKey)
        
        // 导出calorieKey
        val calories = loadFloat(context, calorieKey, 0f)
        // The float total is exported as-is; the merge side reads it back as a Double.
        rootObj.put(calorieKey, calories)
        putCurrentValue(context, rootObj, calorieKey)
        
        // 导出徽章清单
        getMedals(AppContextHolder.context).forEach { medal ->
            rootObj.put(medal.key, medal.unlockTime)
        }
    }

}
