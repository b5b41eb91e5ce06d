package app.state

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import annotation.FieldName
import base.ListItem
import events.HistoryUpdatedEvent
import model.HistoryItem
import model.WorkoutStats
import org.greenrobot.eventbus.EventBus
import yoga.beginners.workout.dailyyoga.weightloss.utils.DateFormatter
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Calendar

/**
 * The history of finished workouts: one [TdWorkout] a row of a local database, each field of it a
 * column (under its [FieldName] where it has one). A deleted workout stays as a row marked
 * [STATE_DELETED], so that the user-data sync still sees it; every other read leaves it out.
 */
object TdWorkoutReporter {

    const val STATE_DELETED = 1
    private const val TABLE = "td_workout"
    private const val ID = "_id"

    private val fields: List<Pair<Field, String>> by lazy {
        TdWorkout::class.java.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            .map { it.isAccessible = true; it to (it.getAnnotation(FieldName::class.java)?.value ?: it.name) }
    }

    private var helper: SQLiteOpenHelper? = null
    private var helperContext: Context? = null

    @Synchronized
    private fun db(context: Context): SQLiteDatabase {
        val app = context.applicationContext ?: context
        if (helperContext !== app) helper = null
        helperContext = app
        val h = helper ?: object : SQLiteOpenHelper(app, "workout_history.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                val columns = fields.filter { it.second != ID }.joinToString(", ") { (f, name) ->
                    name + if (f.type == Double::class.javaPrimitiveType || f.type == Float::class.javaPrimitiveType) " REAL" else " INTEGER"
                }
                db.execSQL("CREATE TABLE $TABLE ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.also { helper = it }
        return h.writableDatabase
    }

    /** Adds [workout] to the history; it gets the new row's id. */
    @JvmStatic
    fun insert(context: Context, workout: TdWorkout): Long {
        val values = ContentValues()
        for ((f, name) in fields) {
            if (name == ID) continue
            when (val v = f.get(workout)) {
                is Int -> values.put(name, v)
                is Long -> values.put(name, v)
                is Double -> values.put(name, v)
                is Float -> values.put(name, v)
            }
        }
        val id = db(context).insert(TABLE, null, values)
        workout.id = id.toInt()
        EventBus.getDefault().post(HistoryUpdatedEvent)
        return id
    }

    /** Every workout, newest first; with [includeDeleted] also those the user deleted. */
    @JvmStatic
    fun getWorkouts(context: Context, includeDeleted: Boolean): MutableList<TdWorkout> {
        val list = ArrayList<TdWorkout>()
        db(context).query(TABLE, null, null, null, null, null, "endTime DESC, $ID DESC").use { c ->
            while (c.moveToNext()) {
                val w = read(c)
                if (includeDeleted || w.state != STATE_DELETED) list.add(w)
            }
        }
        return list
    }

    private fun read(c: Cursor): TdWorkout {
        val w = TdWorkout()
        for ((f, name) in fields) {
            val i = c.getColumnIndex(name)
            if (i < 0) continue
            when (f.type) {
                Int::class.javaPrimitiveType -> f.setInt(w, c.getInt(i))
                Long::class.javaPrimitiveType -> f.setLong(w, c.getLong(i))
                Double::class.javaPrimitiveType -> f.setDouble(w, c.getDouble(i))
                Float::class.javaPrimitiveType -> f.setFloat(w, c.getFloat(i))
            }
        }
        return w
    }

    /** Marks the workout [id] deleted and tells the screens. */
    @JvmStatic
    fun reportDelete(context: Context, id: Int) {
        val values = ContentValues()
        values.put("state", STATE_DELETED)
        db(context).update(TABLE, values, "$ID = ?", arrayOf(id.toString()))
        report(context)
    }

    /** Tells the screens that the workout history changed. */
    @JvmStatic
    fun report(context: Context?) {
        EventBus.getDefault().post(HistoryUpdatedEvent)
    }

    /** The latest workout of each workout id, newest first. */
    @JvmStatic
    fun getRecentWorkouts(context: Context?): MutableList<TdWorkout?>? {
        context ?: return ArrayList()
        return getWorkouts(context, false).distinctBy { it.workoutId }.toMutableList()
    }

    @JvmStatic
    fun loadWorkouts(context: Context): MutableList<TdWorkout?>? = getRecentWorkouts(context)

    /** The last finished workout, or null before the first. */
    @JvmStatic
    fun getLastWorkout(context: Context): TdWorkout? = getWorkouts(context, false).firstOrNull()

    /** The workouts that ended between [start] and [end], by day (the calendar's day keys). */
    @JvmStatic
    fun getStatsBetween(context: Context, start: Long, end: Long): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        for (w in getWorkouts(context, false)) {
            if (w.endTime < start || w.endTime > end) continue
            @Suppress("UNCHECKED_CAST")
            (map.getOrPut(DateFormatter.formatDate(w.endTime)) { ArrayList<TdWorkout>() } as ArrayList<TdWorkout>).add(w)
        }
        return map
    }

    @JvmStatic
    fun getTotalStats(context: Context?): WorkoutStats = stats(context) { true }

    /** The totals of the day that [dateMillis] falls on. */
    @JvmStatic
    fun getStatsForDay(context: Context?, dateMillis: Long): WorkoutStats {
        val start = startOfDay(dateMillis)
        val end = Calendar.getInstance().apply { timeInMillis = start; add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        return stats(context) { it.endTime in start until end }
    }

    private fun stats(context: Context?, filter: (TdWorkout) -> Boolean): WorkoutStats {
        val stats = WorkoutStats()
        context ?: return stats
        for (w in getWorkouts(context, false)) {
            if (!filter(w)) continue
            stats.workoutCount++
            stats.totalTime += w.during
            stats.calories += w.calories
        }
        return stats
    }

    /**
     * The history list's next rows, newest first, each week opened by its title row: whole weeks,
     * until [pageSize] workouts are in. They go on after the week of [stop] (the last title shown),
     * or, without one, from the workout at [start].
     */
    @JvmStatic
    fun getHistoryPage(context: Context, stop: HistoryItem?, start: Int, pageSize: Int): List<ListItem> {
        val all = getWorkouts(context, false)
        val weeks = LinkedHashMap<Long, HistoryItem>()
        for (w in all) {
            val weekStart = startOfWeek(w.endTime)
            weeks.getOrPut(weekStart) { HistoryItem(weekStart, endOfWeek(weekStart)) }.add(w.during)
        }
        val rows = ArrayList<ListItem>()
        val next = if (stop != null) all.filter { it.endTime < stop.startTime } else all.drop(start)
        var shownWeek: Long? = null
        var count = 0
        for (w in next) {
            val weekStart = startOfWeek(w.endTime)
            if (weekStart != shownWeek) {
                if (count >= pageSize) break
                rows.add(weeks.getValue(weekStart))
                shownWeek = weekStart
            }
            rows.add(w)
            count++
        }
        return rows
    }

    private fun startOfDay(millis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun startOfWeek(millis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = startOfDay(millis)
        set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
        if (timeInMillis > millis) add(Calendar.WEEK_OF_YEAR, -1)
    }.timeInMillis

    private fun endOfWeek(weekStart: Long): Long = Calendar.getInstance().apply {
        timeInMillis = weekStart
        add(Calendar.WEEK_OF_YEAR, 1)
    }.timeInMillis - 1
}
