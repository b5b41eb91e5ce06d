package voice

/** The language the workout player's voice files are in. */
object VoiceManager {

    @JvmStatic
    var language: String = ""
        private set

    @JvmStatic
    fun setLanguage(language: String) {
        this.language = language
    }
}
