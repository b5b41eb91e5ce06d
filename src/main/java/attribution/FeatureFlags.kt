package attribution

/** Debug switches of the app. */
object FeatureFlags {

    /** An install referrer to report in place of the real one; "" reads the real one. */
    @JvmField
    var referrerOverride: String = ""

    fun getReferrerOverride(): String = referrerOverride

    /** Whether the exercise page shows which coach tips are downloaded (a debug toast). */
    @JvmField
    var showDownloadToast: Boolean = false

    /** Whether the exercise screens run in the tester's exercise test mode (a debug switch). */
    @JvmField
    var exerciseTestMode: Boolean = false

    /** Whether the older onboarding's welcome page offers to skip its questions (a debug switch). */
    @JvmField
    var skipGuideEnabled: Boolean = false

    fun isSkipGuideEnabled(): Boolean = skipGuideEnabled
}
