package attribution

/** Debug switches of the attribution code. */
object FeatureFlags {

    /** An install referrer to report in place of the real one; "" reads the real one. */
    @JvmField
    var referrerOverride: String = ""

    fun getReferrerOverride(): String = referrerOverride
}
