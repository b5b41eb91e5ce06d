package yoga.beginners.workout.dailyyoga.weightloss.views

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/** Draws its text in [typeface] (a font the app ships), where a plain TypefaceSpan takes only a family name. */
class CustomTypefaceSpan(family: String?, private val typeface: Typeface?) : TypefaceSpan(family ?: "") {

    override fun updateDrawState(ds: TextPaint) = apply(ds)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        val face = typeface ?: return
        val oldStyle = paint.typeface?.style ?: 0
        val fake = oldStyle and face.style.inv()
        if (fake and Typeface.BOLD != 0) paint.isFakeBoldText = true
        if (fake and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
        paint.typeface = face
    }
}
