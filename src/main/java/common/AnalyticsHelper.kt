package common

import prefs.BasePreferences

/** The workout player's sound settings that the user-data sync carries: sound on or off, and its volume. */
object AnalyticsHelper : BasePreferences() {

    override fun preferencesName(): String = "sound_settings"

    private var soundEnabledPref by booleanPref(true, "sound_enabled")
    private var volumePref by floatPref(1f, "volume")

    @JvmStatic
    fun isSoundEnabled(): Boolean = soundEnabledPref

    @JvmStatic
    fun setSoundEnabled(enabled: Boolean) {
        soundEnabledPref = enabled
    }

    @JvmStatic
    fun getVolume(): Float = volumePref

    @JvmStatic
    fun setVolume(volume: Float) {
        volumePref = volume
    }
}
