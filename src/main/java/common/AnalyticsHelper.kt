package common

import prefs.BasePreferences

/** The workout player's sound settings that the user-data sync carries: sound on or off, and its volume. */
object AnalyticsHelper : BasePreferences() {

    override fun preferencesName(): String = "sound_settings"

    private var soundEnabled by booleanPref(true, "sound_enabled")
    private var volume by floatPref(1f, "volume")

    @JvmStatic
    fun isSoundEnabled(): Boolean = soundEnabled

    @JvmStatic
    fun setSoundEnabled(enabled: Boolean) {
        soundEnabled = enabled
    }

    @JvmStatic
    fun getVolume(): Float = volume

    @JvmStatic
    fun setVolume(volume: Float) {
        this.volume = volume
    }
}
