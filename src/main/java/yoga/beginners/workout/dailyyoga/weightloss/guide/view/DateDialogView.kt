/*
 * Shows a single-line date whose text size is first found by an auto-sizing measuring view and
 * then copied to the visible views. setDateList puts the longest entry into measureText and lets
 * it auto-size. After layout it copies that size to dateText, hides dateText and the measurer, and
 * hands scrollDate a visible clone of dateText plus the list. setDateText uses the same
 * measure-then-copy path for one fixed date shown directly in dateText. scrollDate receives its
 * items only when the work posted by setDateList has run.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import yoga.beginners.workout.dailyyoga.weightloss.R

class DateDialogView(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs) {

    private lateinit var rootLayout: ConstraintLayout

    private lateinit var dateText: AppCompatTextView

    private lateinit var measureText: AppCompatTextView

    private lateinit var scrollDate: ScrollTextView

    /**
     * Copies the source's text, pixel size, colour, typeface, font padding and background into a
     * new centred single-line view with full alpha. The scroller therefore gets a visible template
     * even though dateText is at alpha 0 when this runs.
     */
    private fun cloneTextView(ctx: Context, source: AppCompatTextView): AppCompatTextView {
        return AppCompatTextView(ctx).apply {
            text = source.text
            setTextSize(TypedValue.COMPLEX_UNIT_PX, source.textSize)
            setTextColor(source.currentTextColor)
            typeface = source.typeface
            includeFontPadding = source.includeFontPadding
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            alpha = 1f
            gravity = Gravity.CENTER
            maxLines = 1
            background = source.background
        }
    }

    init {
        inflate(context, R.layout.dialog_date_view, this)
        bindViews()
    }

    private fun bindViews() {
        rootLayout = findViewById(R.id.root)
        dateText = findViewById(R.id.date_tv)
        measureText = findViewById(R.id.date_measure_tv)
        scrollDate = findViewById(R.id.date_stv)
    }

    /**
     * Runs after measureText has been laid out, so its textSize already holds the auto-sized
     * value. dateText is made transparent because scrollDate shows the moving dates in its place.
     */
    private fun prepareDateAnimation(self: DateDialogView, list: MutableList<String>) {
        self.dateText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, self.measureText.textSize
        )
        self.dateText.text = self.measureText.text
        self.dateText.alpha = 0f
        // Posting lets dateText lay out with the new size before it is cloned.
        self.dateText.post { startScrollDate(self, list) }
        self.measureText.visibility = GONE
    }

    private fun startScrollDate(self: DateDialogView, list: MutableList<String>) {
        self.scrollDate.setItems(
            self.cloneTextView(self.context, self.dateText), list, false, false
        )
    }

    fun setDateList(list: MutableList<String>) {
        // The longest entry is measured so the scrolling text gets its final size
        var maxItem = list[0] + " "
        for (i in 1..<list.size) {
            if (list[i].length > maxItem.length) {
                maxItem = list[i]
            }
        }
        measureText.text = maxItem
        // Type 1 is uniform auto-size, so the text shrinks to fit the measurer's width. The shrunk
        // size is read only after layout, in the posted callback.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(measureText, 1)
        measureText.post { prepareDateAnimation(this, list) }
    }

    fun spinDateScroll() {
        scrollDate.startSmoothScroll(10f, 1, 1)
    }

    fun setDateText(text: String) {
        measureText.text = text
        // Keeps the measuring text invisible while it is sized, so the unscaled text never shows.
        measureText.alpha = 0f
        measureText.post { showDateText(this, text) }
    }

    /**
     * Copies the measured pixel size to dateText and shows the date without any scrolling, then
     * removes the measurer from layout.
     */
    private fun showDateText(self: DateDialogView, newDate: String) {
        self.dateText.text = newDate
        self.dateText.alpha = 1f
        self.dateText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, self.measureText.textSize
        )
        self.measureText.visibility = GONE
    }
}
