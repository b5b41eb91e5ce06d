package textsize

/** The unit in which the setting rows give their text sizes and paddings. */
object TextSizeConfig {

    /** Sizes are scaled pixels (sp, paddings dp), not raw pixels. */
    fun usePixelUnit(): Boolean = false
}
