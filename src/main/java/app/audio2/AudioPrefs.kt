/*
 * Keeps the audio pack's persistent state in the private audio_sp preferences: the playback rate,
 * verify timestamps per gender and code, a verified flag per pack and the saved base data version.
 * Pack keys are built from AudioParams in three shapes (Amazon, AI, other). The flag and version
 * keys differ only in their suffix. AudioCacheChecker reads the flag and AudioFileUtil reads the
 * saved version.
 */
package app.audio2

import analytics.AppContextHolder
import analytics.SharedPrefsProvider
import android.content.Context
import android.content.SharedPreferences
import app.audio.AppConfig
import audio.AudioParams

/**
 * 语音包校验时间等偏好，存到单独的"audio_sp"。
 */
object AudioPrefs {

    private val PREF_RATE_KEY = "audio_play_rate"
    private val PREF_VERIFY_TIME_KEY = "last_audio_verify_time"

    /**
     * Loaded once, when the object is first used, through the app-wide context. Later changes go
     * through setPlayRate, which updates both the stored value and this field.
     */
    var playRate: Float =
        getPrefs(AppContextHolder.getContext()).getFloat(PREF_RATE_KEY, 1.0f)
        private set

    private fun getPrefs(context: Context): SharedPreferences =
        SharedPrefsProvider.getNamedContext(context, "audio_sp")
            .getSharedPreferences("audio_sp", Context.MODE_PRIVATE)

    fun getLastVerifyTime(context: Context, gender: String, code: String): Long =
        getPrefs(context).getLong(PREF_VERIFY_TIME_KEY + "_" + gender + "_" + code, 0L)

    /**
     * Returns -1 when nothing was saved, and deleteOldVersionData acts only on positive versions.
     */
    fun getSavedVersion(context: Context, params: AudioParams): Int =
        getPrefs(context).getInt(buildVersionKey(params), -1)

    fun isZipVerified(context: Context, params: AudioParams): Boolean =
        getPrefs(context).getBoolean(buildVerifyKey(params), false)

    /**
     * Example for a non-Amazon, non-AI male voice with pitch p:
     * audio_data_<typeDir>_man_<versionDir>_p_base_zip_ok_version. AI keys insert params.typeDir
     * after the version dir, and Amazon keys omit the TTS type and use an empty gender part for
     * male.
     */
    private fun buildVersionKey(params: AudioParams): String {
        return if (params.isAmazon) {
            "audio_data_" + (if (params.isAudioMan) "" else "woman_") + AppConfig.getDataVersionDir() + "_base_zip_ok_version"
        } else if (params.isAi) {
            "audio_data_" + params.ttsType.typeDir + "_" + (if (params.isAudioMan) "man_" else "woman_") + AppConfig.getDataVersionDir() + params.typeDir + (if (params.pitch.isNullOrEmpty()) "" else "_" + params.pitch) + "_base_zip_ok_version"
        } else {
            "audio_data_" + params.ttsType.typeDir + "_" + (if (params.isAudioMan) "man_" else "woman_") + AppConfig.getDataVersionDir() + (if (params.pitch.isNullOrEmpty()) "" else "_" + params.pitch) + "_base_zip_ok_version"
        }
    }

    /**
     * Uses the version key's prefix but ends in _base_zip_ok, plus _N for a positive
     * baseDataVersion (e.g. _base_zip_ok_3 for version 3), so each base version has its own flag.
     */
    private fun buildVerifyKey(params: AudioParams): String {
        var key = ""
        if (params.isAmazon) {
            key = "audio_data_" + (if (params.isAudioMan) "" else "woman_") + AppConfig.getDataVersionDir() + "_base_zip_ok"
            if (params.baseDataVersion > 0) {
                key += "_" + params.baseDataVersion
            }
        } else if (params.isAi) {
            key = "audio_data_" + params.ttsType.typeDir + "_" + (if (params.isAudioMan) "man_" else "woman_") + AppConfig.getDataVersionDir() + params.typeDir + (if (params.pitch.isNullOrEmpty()) "" else "_" + params.pitch) + "_base_zip_ok"
            if (params.baseDataVersion > 0) {
                key += "_" + params.baseDataVersion
            }
        } else {
            key = "audio_data_" + params.ttsType.typeDir + "_" + (if (params.isAudioMan) "man_" else "woman_") + AppConfig.getDataVersionDir() + (if (params.pitch.isNullOrEmpty()) "" else "_" + params.pitch) + "_base_zip_ok"
            if (params.baseDataVersion > 0) {
                key += "_" + params.baseDataVersion
            }
        }
        return key
    }

    fun markUnverified(context: Context, params: AudioParams) {
        getPrefs(context).edit()
            .putBoolean(buildVerifyKey(params), false)
            .apply()
    }

    fun markVerified(context: Context, params: AudioParams) {
        getPrefs(context).edit()
            .putBoolean(buildVerifyKey(params), true)
            .apply()
    }

    fun setPlayRate(context: Context, rate: Float) {
        // Rates outside 0.5 to 2.0 are silently ignored, leaving both the stored value and
        // playRate unchanged.
        if (rate !in 0.5f..2.0f) return
        getPrefs(context).edit().putFloat(PREF_RATE_KEY, rate).apply()
        playRate = rate
    }

    fun setLastVerifyTime(context: Context, time: Long, gender: String, code: String) {
        getPrefs(context).edit()
            .putLong(PREF_VERIFY_TIME_KEY + "_" + gender + "_" + code, time)
            .apply()
    }

    fun saveVersion(context: Context, params: AudioParams) {
        // Non-positive versions are not stored, so the key keeps its previous value or the -1
        // default.
        if (params.baseDataVersion <= 0) return
        getPrefs(context).edit()
            .putInt(buildVersionKey(params), params.baseDataVersion)
            .apply()
    }

}
