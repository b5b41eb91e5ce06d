package model

/** Why the feedback screen closed. */
enum class FinishType {
    EXCEPTION,
    BACK_BUTTON,
    SEND,
    BACK_ON_KEY_DOWN
}
