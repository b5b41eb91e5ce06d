package audio

/** Where a voice file was generated, with the folder its files are kept under. */
enum class AudioSource(val dirName: String) {
    MICROSOFT("microsoft"),
    AMAZON("amazon")
}
