package app.calendar

/**
 * An achievement badge. It stays locked until the user earns it; [unlockTime] is then the time
 * it was earned. [locked] and [unlocked] are the drawables shown in either state.
 */
class Medal(
    val id: Int,
    val name: String = "",
    val locked: Int = 0,
    val unlocked: Int = 0,
    var unlockTime: Long = 0L,
) {
    val isUnlocked: Boolean
        get() = unlockTime > 0L
}
