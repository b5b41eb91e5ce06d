package model

/** How the feedback screen shows its send button: hidden, shown but not yet usable, or ready. */
enum class ButtonState {
    GONE,
    VISIBLE_NOCLICK,
    VISIBLE
}
