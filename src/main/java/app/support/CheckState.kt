package app.support

/** The steps of [TtsVoiceChecker]: engine installed, then voice data present, then done. */
enum class CheckState {
    CHECK_ENGINE_EXIST,
    CHECK_DATA,
    CHECK_COMPLETE
}
