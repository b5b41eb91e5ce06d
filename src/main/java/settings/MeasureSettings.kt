package settings

import analytics.AppContextHolder
import android.content.Context

/** The volume of the workout's sound effects (0 to 1), kept in the app's sound settings file. */
object MeasureSettings {

    private const val PREFS_NAME = "sound_settings"
    private const val KEY_VOLUME = "sound_volume"

    @JvmStatic
    fun getVolume(): Float =
        AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getFloat(KEY_VOLUME, 1f)
}
