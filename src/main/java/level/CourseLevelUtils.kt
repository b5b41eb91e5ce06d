package level

import android.content.Context
import app.settings.AppPrefs
import org.json.JSONObject

/**
 * The stage of the user's level that each course was last checked at (course id → stage, kept in the
 * app's preferences), and the stage a course assumes before any is kept.
 */
object CourseLevelUtils {

    private const val KEY_LEVEL_MAP = "course_level_map"
    private const val DEFAULT_LEVEL = 1

    @JvmStatic
    fun getLevelMap(context: Context): Map<Long, Int> {
        val json = JSONObject(AppPrefs.getString(context, KEY_LEVEL_MAP, "{}") ?: "{}")
        return json.keys().asSequence().associate { it.toLong() to json.getInt(it) }
    }

    @JvmStatic
    fun getDefaultLevel(courseId: Long): Int = DEFAULT_LEVEL
}
