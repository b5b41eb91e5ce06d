/*
 * Reads the player gender from the "player_sp" preferences, treating a stored 0, or no stored
 * value, as male.
 */
package app.action

import analytics.AppContextHolder
import analytics.SharedPrefsProvider
import android.content.Context
import android.content.SharedPreferences

object PlayerSettings {
    val isMale: Boolean get() = prefs.getInt("player_gender", 0) == 0
    private val prefs: SharedPreferences get() = SharedPrefsProvider.contextFor(AppContextHolder.appContext(), "player_sp")
        .getSharedPreferences("player_sp", Context.MODE_PRIVATE)
}
