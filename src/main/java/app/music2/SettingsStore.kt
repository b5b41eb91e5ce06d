/*
 * Singleton of app settings, each property delegating to a BasePreferences helper with a default
 * value and a key. The store name comes from StringDecoder, and the defaults include dark mode on
 * and a 0.3f text scale.
 */
package app.music2

import prefs.BasePreferences
import keys.PreferenceKeys
import app.common.StringDecoder

object SettingsStore : BasePreferences() {
    override fun preferencesName(): String = StringDecoder.decodeString("", "")
    var isAutoUpdate by booleanPref(false, PreferenceKeys.AUTO_UPDATE)
    var textScale by floatPref(0.3f, PreferenceKeys.TEXT_SCALE)
    var selectedLanguage by stringPref("", PreferenceKeys.SELECTED_LANGUAGE)
    var isDarkMode by booleanPref(true, PreferenceKeys.DARK_MODE)
    var isAnalyticsEnabled by booleanPref(false, PreferenceKeys.ANALYTICS_ENABLED)
    var wifiOnly by booleanPref(false, PreferenceKeys.WIFI_ONLY)
}
