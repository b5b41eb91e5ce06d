package app.ui.helpers

import java.util.Locale

/** Formats a number of seconds as a clock, e.g. 75 → "01:15". */
object TimeFormatter {

    @JvmStatic
    fun format(seconds: Int): String {
        val s = if (seconds < 0) 0 else seconds
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60)
    }
}
