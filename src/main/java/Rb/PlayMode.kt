package Rb

/** How the music queue goes on when a track ends: stop after the last one, or repeat the current one. */
enum class PlayMode {
    SEQUENTIAL,
    REPEAT_ONE
}
