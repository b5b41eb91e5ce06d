package tts

import audio.AudioParams
import audio.AudioProvider
import audio.AudioSource

/** Which voice files are asked for: the speech service ([setVoiceSource]), where they were made ([setHost]) and their language. */
class AudioRequest {

    private var voiceSource = AudioProvider.MICROSOFT
    private var host = AudioSource.MICROSOFT
    private var language = ""

    fun setVoiceSource(source: AudioProvider) {
        voiceSource = source
    }

    fun setHost(host: AudioSource) {
        this.host = host
    }

    fun setLanguage(language: String) {
        this.language = language
    }

    fun getLanguage(): String = language

    /** The parameters the voice files' paths are built from. */
    fun toParams(): AudioParams = AudioParams(ttsType = voiceSource, generatedSource = host)
}
