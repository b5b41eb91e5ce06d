package audio

import analytics.AppContextHolder
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper

/** The sound effects of the workout player: on or off, their volume, and a sample of them. */
object SoundSettings {

    private const val PREFS = "sound_prefs"
    private const val KEY_MUTED = "sound_muted"
    private const val KEY_VOLUME = "sound_volume"

    private fun prefs(): SharedPreferences =
        AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Whether the sound effects are off. */
    @JvmStatic
    fun isSoundMuted(): Boolean = prefs().getBoolean(KEY_MUTED, false)

    @JvmStatic
    fun setSoundMuted(muted: Boolean) {
        prefs().edit().putBoolean(KEY_MUTED, muted).apply()
    }

    /** The volume of the sound effects, from 0 to 1. */
    @JvmStatic
    fun getSoundVolume(): Float = prefs().getFloat(KEY_VOLUME, 1f)

    @JvmStatic
    fun setSoundVolume(volume: Float) {
        prefs().edit().putFloat(KEY_VOLUME, volume).apply()
    }

    /** Plays sound effect [id] (0: the beep) at the set volume, unless the sounds are off. */
    @JvmStatic
    fun playSound(id: Int) {
        if (isSoundMuted()) return
        val tone = ToneGenerator(AudioManager.STREAM_MUSIC, (getSoundVolume() * ToneGenerator.MAX_VOLUME).toInt())
        tone.startTone(if (id == 0) ToneGenerator.TONE_PROP_BEEP else ToneGenerator.TONE_PROP_ACK, 150)
        Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 300L)
    }
}
