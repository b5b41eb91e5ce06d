package palette

import android.view.View
import androidx.core.content.ContextCompat
import yoga.beginners.workout.dailyyoga.weightloss.R

/** Colours of the BMI bar: its six segments, from severely underweight to severely obese. */
object BmiPalette {

    private val segmentColors = intArrayOf(
        R.color.color_4bb8ef, R.color.color_5add79, R.color.color_ffce2f,
        R.color.color_ffa125, R.color.color_ff6699, R.color.color_6166ff
    )

    /**
     * Two colours a segment, the start and the end of its gradient: each segment runs from its own
     * colour to the next segment's, the last one is plain.
     */
    @JvmStatic
    fun colorsFor(view: View): IntArray {
        val colors = segmentColors.map { ContextCompat.getColor(view.context, it) }
        return IntArray(colors.size * 2) { i -> colors[minOf(i / 2 + i % 2, colors.size - 1)] }
    }
}
