package ttsload

import android.content.Context
import app.audio2.AudioCacheChecker
import tts.AudioRequest

/** Tells whether the voice files of a workout are on the device. */
object AudioDownloader {

    /** Whether the voice file of every text in [texts] is there for [request]. */
    @JvmStatic
    fun isReady(context: Context, request: AudioRequest, texts: List<String>): Boolean =
        AudioCacheChecker.areAllAudioCached(context, request.toParams(), texts, emptyList())
}
