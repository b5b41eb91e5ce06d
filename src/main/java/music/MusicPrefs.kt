package music

import app.music2.SettingsStore

/** The background music settings, as the workout player asks for them (kept in [SettingsStore]). */
object MusicPrefs {

    @JvmStatic
    fun isMusicEnabled(): Boolean = SettingsStore.isAutoUpdate

    /** Whether the app's own music plays (rather than another music app's). */
    @JvmStatic
    fun isPlayAppMusic(): Boolean = SettingsStore.isDarkMode

    @JvmStatic
    fun isMusicPaused(): Boolean = SettingsStore.isAnalyticsEnabled

    @JvmStatic
    fun getSelectedSongId(): String = SettingsStore.selectedLanguage
}
