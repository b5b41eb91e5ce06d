/*
 * Picks a day's morning or night drawable by the user's sex and builds explore-image URLs from
 * stored paths.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.text.TextUtils
import analytics.AppContextHolder
import app.common.StringDecoder
import app.settings.WorkoutProgressUtils
import yoga.beginners.workout.dailyyoga.weightloss.R

object ExploreImageHelper {

    @JvmField
    val EXPLORE_PATH_KEY: String = StringDecoder.decode("", "")
    @JvmField
    val EXPLORE_BASE_KEY: String = StringDecoder.decode("", "")


    /**
     * Male users get the morning image only on day 747 and female users only on day 651; any other
     * day gives the night image.
     */
    fun getDrawableForDay(day: Long): Int {
        val isMale = WorkoutProgressUtils.isMale(AppContextHolder.getAppContext())
        return if (isMale) {
            if (day == 747L) R.drawable.ic_morning_male
            else R.drawable.ic_night_male
        } else {
            if (day == 651L) R.drawable.ic_morning_female
            else R.drawable.ic_night_female
        }
    }

    /**
     * Builds the image URL from the part of [rawStr] that starts at the path marker.
     */
    fun modUrlString(rawStr: String?): String = buildExploreImageUrl(rawStr ?: "")

    /**
     * Empty input, or input lacking the marker, gives an empty string; otherwise everything from
     * the marker on, marker included, is appended to the fixed base.
     */
    fun buildExploreImageUrl(rawStr: String): String {
        if (TextUtils.isEmpty(rawStr)) return ""

        val index = rawStr.indexOf(StringDecoder.decode("", ""))
        if (index < 0) return ""
        val realPath = rawStr.substring(index)

        return "https://assets.example/appself/yoga.beginners.workout.dailyyoga.weightloss/explore_images" + realPath
    }
}
