package records

/** What the workout player keeps while it runs. */
class RuntimeFlags private constructor() {

    /** The exercise page shows as a preview. */
    var infoShown = false

    /** The music was paused because a video page shows. */
    var musicPausedByVideo = false

    /** The player is in the foreground. */
    var isForeground = false

    /** Quitting logs how far the workout got (the progress event, else the plan's). */
    var progressLogEnabled = true
    var planLogEnabled = false

    companion object {
        private val instance = RuntimeFlags()

        @JvmStatic
        fun getInstance(): RuntimeFlags = instance
    }
}
