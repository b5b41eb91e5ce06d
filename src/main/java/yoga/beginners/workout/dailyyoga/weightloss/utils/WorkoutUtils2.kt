package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import app.audio2.AudioPrefs
import app.listener.ShareListener
import audio.AudioParams
import download.ResourceDownloader

/** The workout voice files that the start-up fetches. */
object WorkoutUtils2 {

    /**
     * Fetches the default voice's base voice group (named as the main screen's voice check names it)
     * unless it is on the device and verified already; [listener] hears how the download went.
     */
    @JvmStatic
    fun downloadAudioFiles(context: Context, listener: ShareListener?) {
        val params = AudioParams()
        params.text = "base_voice_data_tts2_v2"
        if (AudioPrefs.isZipVerified(context, params)) return
        ResourceDownloader.downloadZip(params, listener, false)
    }
}
