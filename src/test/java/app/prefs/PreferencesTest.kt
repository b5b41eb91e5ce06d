/*
 * Checks two preference-backed stores against the raw SharedPreferences files that Robolectric
 * provides. SettingsStore's delegated properties start from their defaults and write under
 * PreferenceKeys. A BasePreferences object keeps a list as JSON through a GsonPreference. Each
 * test opens the file by the store's preferencesName() to see the exact key and encoding written,
 * then reads the property back to confirm the round trip.
 */
package app.prefs

import android.content.Context
import app.music2.SettingsStore
import com.google.gson.reflect.TypeToken
import keys.PreferenceKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.BasePreferences

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    /**
     * ListPrefs is a singleton, so every test that touches it reads and writes the one file
     * "list_prefs".
     */
    object ListPrefs : BasePreferences() {
        override fun preferencesName() = "list_prefs"
        /**
         * The two trailing Boolean arguments go to GsonPreference as they stand. listOf("default")
         * is what the property returns when nothing usable is stored.
         */
        var items: List<String> by GsonPreference(
            object : TypeToken<List<String>>() {}.type, listOf("default"), "items", true, false
        )
    }

    private fun file(name: String) =
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun musicSettingsAreStoredUnderTheirKeys() {
        // These are the defaults, read before any write: 0.3f and true.
        assertEquals(0.3f, SettingsStore.textScale)
        assertTrue(SettingsStore.isDarkMode)

        SettingsStore.wifiOnly = true
        SettingsStore.selectedLanguage = "track_2"

        val stored = file(SettingsStore.preferencesName())
        assertTrue(stored.getBoolean(PreferenceKeys.WIFI_ONLY, false))
        assertEquals("track_2", stored.getString(PreferenceKeys.SELECTED_LANGUAGE, null))
        assertEquals("track_2", SettingsStore.selectedLanguage)
    }

    @Test
    fun jsonValuesAreStoredAndUnreadableOnesFallBackToTheDefault() {
        assertEquals(listOf("default"), ListPrefs.items)

        ListPrefs.items = listOf("a", "b")
        // Gson writes the list compactly, with no spaces between elements.
        assertEquals("[\"a\",\"b\"]", file("list_prefs").getString("items", null))
        assertEquals(listOf("a", "b"), ListPrefs.items)

        // Gson parses the JSON literal "null" to null, so the property must fall back to its
        // default rather than return null.
        file("list_prefs").edit().putString("items", "null").commit()
        assertEquals(listOf("default"), ListPrefs.items)
    }
}
