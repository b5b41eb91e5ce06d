package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder

/** Where a marked text's highlighted part lies once its marks are taken out. */
object HighlightUtils {

    /**
     * The start and end of the part of [text] between its highlight marks, counted in the text
     * without the marks (as the onboarding pages build their highlighted titles); null where the
     * text has no such part.
     */
    @JvmStatic
    fun getHighlightRange(text: String): IntArray? {
        val start = text.indexOf(StringDecoder.decode("", ""))
        val end = text.lastIndexOf(StringDecoder.decode("", "")) - 3
        if (start < 0 || end <= start) return null
        return intArrayOf(start, end)
    }
}
