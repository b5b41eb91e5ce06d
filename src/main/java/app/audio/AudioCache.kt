package app.audio

import android.content.Context
import app.audio2.AudioFileUtil
import app.audio2.FinishedListener
import audio.AudioParams
import audio.SoundConfig

/** Plays a voice file of the audio cache by its text; [FinishedListener] hears when it is over (at once when there is none). */
object AudioCache {

    @JvmStatic
    fun play(context: Context, name: String, force: Boolean, listener: FinishedListener?) {
        val params = AudioParams()
        params.text = name
        val file = AudioFileUtil.getAudioFile(context, params, false)
        if (!file.exists() || file.length() == 0L) {
            listener?.onFinished(name)
            return
        }
        SoundChannelPlayer.play(SoundConfig(file = file, originalName = name, isClear = force, finishedListener = listener))
    }

    @JvmStatic
    fun stop() = SoundChannelPlayer.stop()
}
