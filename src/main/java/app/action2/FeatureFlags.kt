package app.action2

/** Switches of the action resource packs. */
object FeatureFlags {

    /** Whether live and typed video packs are fetched as their 720p archive (data_720.zip) instead of data.zip. */
    @JvmStatic
    var enabled: Boolean = false

    @JvmStatic
    fun isEnabled(): Boolean = enabled
}
