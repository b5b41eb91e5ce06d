package audio

/** The text-to-speech service a voice file comes from, with the folder its files are kept under. */
enum class AudioProvider(val dirName: String) {
    MICROSOFT("microsoft"),
    AMAZON("amazon"),
    AI("ai");

    val typeDir: String
        get() = dirName
}
