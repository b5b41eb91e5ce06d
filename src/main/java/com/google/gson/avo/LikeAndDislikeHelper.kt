package com.google.gson.avo

/**
 * The like or dislike the user gave each exercise of the workout being played, by its position:
 * 0 neither, 1 liked, 2 disliked. Giving the same mark again takes it back.
 */
object LikeAndDislikeHelper {

    const val NONE = 0
    const val LIKED = 1
    const val DISLIKED = 2

    private val states = HashMap<Int, Int>()

    @JvmStatic
    fun getState(index: Int): Int = states[index] ?: NONE

    @JvmStatic
    fun like(index: Int) {
        states[index] = if (getState(index) == LIKED) NONE else LIKED
    }

    @JvmStatic
    fun dislike(index: Int) {
        states[index] = if (getState(index) == DISLIKED) NONE else DISLIKED
    }

    /** Forgets the marks, for a new workout. */
    @JvmStatic
    fun clear() {
        states.clear()
    }
}
