package app.ui.helpers

/** Formats a time in milliseconds as a clock, e.g. 75000 → "01:15". */
object TimeFormat {

    @JvmStatic
    fun format(millis: Long): String = TimeFormatter.format((millis / 1000).toInt())
}
