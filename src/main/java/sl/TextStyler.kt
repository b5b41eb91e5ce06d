package sl

import android.content.res.Resources
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.DimenRes
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * Text sizes of the onboarding pages: a page's question title, and the size a text or a list row
 * takes from a dimension resource. The pages name the same two steps under several names.
 */
object TextStyler {

    /** For callers that write `TextStyler.instance.run { ... }`. */
    val instance: TextStyler
        get() = this

    /** The question title of a page: its text size is [R.dimen.sp_28]. */
    fun applyTitleStyle(textView: TextView?, resources: Resources) =
        applyTextSize(textView, resources, R.dimen.sp_28)

    fun applyStyle(textView: TextView?, resources: Resources) = applyTitleStyle(textView, resources)
    fun applyHeaderStyle(textView: TextView?, resources: Resources) = applyTitleStyle(textView, resources)
    fun styleTitle(textView: TextView?, resources: Resources) = applyTitleStyle(textView, resources)
    fun applyFont(textView: TextView?, resources: Resources) = applyTitleStyle(textView, resources)

    /** [textView]'s text size set to the dimension [dimenRes]. */
    fun applyTextSize(textView: TextView?, resources: Resources, @DimenRes dimenRes: Int) {
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(dimenRes))
    }

    fun applyTextStyle(textView: TextView?, resources: Resources, @DimenRes dimenRes: Int) =
        applyTextSize(textView, resources, dimenRes)
    fun applySize(textView: TextView?, resources: Resources, @DimenRes dimenRes: Int) =
        applyTextSize(textView, resources, dimenRes)
    fun styleText(textView: TextView?, resources: Resources, @DimenRes dimenRes: Int) =
        applyTextSize(textView, resources, dimenRes)

    /** The dimension a page asks for a size, as the pages use it: the resource itself. */
    @DimenRes
    fun adaptDimen(@DimenRes dimenRes: Int): Int = dimenRes

    @DimenRes
    fun adaptTextSize(@DimenRes dimenRes: Int): Int = adaptDimen(dimenRes)

    @DimenRes
    fun getDimenRes(@DimenRes dimenRes: Int): Int = adaptDimen(dimenRes)

    @DimenRes
    fun resolveDimen(@DimenRes dimenRes: Int): Int = adaptDimen(dimenRes)
}
