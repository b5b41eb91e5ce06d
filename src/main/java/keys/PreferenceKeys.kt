/*
 * Holds each setting's key as a compile-time constant, so readers and writers share one spelling.
 */
package keys

/** Keys of the music settings ([app.music2.SettingsStore]). */
object PreferenceKeys {
    const val AUTO_UPDATE = "auto_update"
    const val TEXT_SCALE = "text_scale"
    const val SELECTED_LANGUAGE = "selected_language"
    const val DARK_MODE = "dark_mode"
    const val ANALYTICS_ENABLED = "analytics_enabled"
    const val WIFI_ONLY = "wifi_only"
}
