/*
 * Stores three workout sound flags as booleans in a private SharedPreferences file named
 * "workout_sound_sp". Each getter returns true until a value has been stored, and each setter lets
 * the caller pick a synchronous commit or a queued apply.
 */
package app.workout.sound

import android.content.Context
import android.content.SharedPreferences
import analytics.AppContextHolder
import analytics.SharedPrefsProvider

object WorkoutSoundPrefs {

    /**
     * The file is looked up again on every call, through the context that SharedPrefsProvider
     * returns for that name, rather than being cached here.
     */
    private fun loadPrefs(): SharedPreferences {
        val context = AppContextHolder.getContext()
        return SharedPrefsProvider.contextFor(context ,"workout_sound_sp")
            .getSharedPreferences("workout_sound_sp", Context.MODE_PRIVATE)
    }

    fun setCoachStatusBeforeMute(value: Boolean, commitNow: Boolean) {
        // commit writes to disk before returning, while apply returns at once and writes in the
        // background.
        if (commitNow) {
            loadPrefs().edit().putBoolean("coach_status_before_mute", value).commit()
        } else {
            loadPrefs().edit().putBoolean("coach_status_before_mute", value).apply()
        }
    }

    fun isCoachStatusBeforeMute(): Boolean {
        return loadPrefs().getBoolean("coach_status_before_mute", true)
    }

    fun setVoiceStatusBeforeMute(value: Boolean, commitNow: Boolean) {
        if (commitNow) {
            loadPrefs().edit().putBoolean("voice_status_before_mute", value).commit()
        } else {
            loadPrefs().edit().putBoolean("voice_status_before_mute", value).apply()
        }
    }

    fun isVoiceStatusBeforeMute(): Boolean {
        return loadPrefs().getBoolean("voice_status_before_mute", true)
    }

    fun setCoachTipEnabled(value: Boolean, commitNow: Boolean) {
        if (commitNow) {
            loadPrefs().edit().putBoolean("enable_coach_tip", value).commit()
        } else {
            loadPrefs().edit().putBoolean("enable_coach_tip", value).apply()
        }
    }

    fun isCoachTipEnabled(): Boolean {
        return loadPrefs().getBoolean("enable_coach_tip", true)
    }
}
