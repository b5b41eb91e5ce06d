/*
 * Keeps a single line of text scrolling as a marquee without end. The marquee only runs while the
 * view counts as focused or selected, so it is set selected and isFocused always reports true.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isFocusable = true
        isFocusableInTouchMode = true
        setSelected(true)
    }

    override fun isFocused(): Boolean {
        return true
    }
}
