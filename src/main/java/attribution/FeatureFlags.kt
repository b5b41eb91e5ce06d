package attribution

/** Debug switches: of the attribution code and of the player's coach tips. */
object FeatureFlags {

    /** An install referrer to report in place of the real one; "" reads the real one. */
    @JvmField
    var referrerOverride: String = ""

    fun getReferrerOverride(): String = referrerOverride

    /** Toasts how many coach tips are downloaded when the player picks one. */
    @JvmField
    var showDownloadToast: Boolean = false
}
