package app.audio

import analytics.AppContextHolder
import android.content.pm.ApplicationInfo
import android.media.AudioAttributes
import locale.LocaleHelper

/** Settings of the audio download and playback code. */
object AppConfig {

    /** Receives the audio code's events (name and details); none is set unless the host sets one. */
    fun interface EventListener {
        fun onEvent(event: String, metaData: String)
    }

    @JvmStatic
    var progressListener: EventListener? = null

    /** True in a debuggable build of the app. */
    @JvmStatic
    fun isDebug(): Boolean =
        AppContextHolder.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** The SoundPool that plays the short sounds: how many at once, and as what kind of audio. */
    class SoundPoolConfig(val maxStreams: Int, val usage: Int, val contentType: Int)

    @JvmStatic
    val soundPoolConfig = SoundPoolConfig(
        5, AudioAttributes.USAGE_MEDIA, AudioAttributes.CONTENT_TYPE_SONIFICATION
    )

    /** Sounds longer than this (ms) play through ExoPlayer; shorter ones through the SoundPool. */
    @JvmStatic
    val soundDurationThreshold: Long = 5000L

    @JvmStatic
    val DEBUG: Boolean
        get() = isDebug()

    /** Release builds check the voice files against the release server. */
    @JvmStatic
    fun isReleaseMode(): Boolean = !isDebug()

    /** Debug builds are the test builds: the voice files are checked every two minutes. */
    @JvmStatic
    fun isTestMode(): Boolean = isDebug()

    /** The folder of the present version of the voice data, in local paths, keys and server paths. */
    @JvmStatic
    fun getDataVersionDir(): String = "v1"

    /** The language of the voice files: the app's language. */
    @JvmStatic
    fun getLanguage(): String = LocaleHelper.getLanguage(AppContextHolder.getContext())
}
