/*
 * Inflates a selectable option row, choosing a right-to-left or left-to-right layout once at
 * construction. bind shows a NewGuideItem's title in title case and adjusts the title's side
 * margin and size for certain locale languages. It applies the selection styling to the row,
 * container, title and checkbox, and stores the listener so that a tap reports the stored item.
 * setItemSelected reapplies that styling and writes the flag back into the item.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter

class FocusItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val container: ShadowConstraintLayout
    private val titleView: TextView
    private val checkBox: CheckBox
    private var listener: FocusItemListener<NewGuideItem>? = null
    private var item: NewGuideItem? = null

    private val selectedFont = R.font.asap_semi_bold
    private val unselectedFont = R.font.asap_semi_bold

    init {
        // The layout direction is fixed here; a later direction change is not picked up by this
        // view.
        LayoutInflater.from(context).inflate(
            if (LocaleHelper.isRtl(context)) R.layout.item_focus_rtl else R.layout.item_focus,
            this,
            true
        )
        container = findViewById(R.id.container)
        titleView = findViewById(R.id.title_tv)
        checkBox = findViewById(R.id.cb_item_selected)
    }

    fun bind(guideItem: NewGuideItem, listener: FocusItemListener<NewGuideItem>) {
        this.listener = listener
        this.item = guideItem
        if (!TextUtils.isEmpty(guideItem.title)) {
            titleView.text = TextFormatter.toTitleCaseWords(guideItem.title)
        }

        // A match with either decoded language code gives the title a dp_20 margin and a 0.9 text
        // scale, and the inner match brings it to 0.72 overall.
        if (LocaleHelper.currentLocale().language == StringDecoder.decode("", "") ||
            LocaleHelper.currentLocale().language == StringDecoder.decode("", "")
        ) {
            // The cast throws if the title's params are not ConstraintLayout.LayoutParams.
            val marginLayoutParams = titleView.layoutParams as LayoutParams
            // In right-to-left layouts the margin goes on the end side, otherwise on the start
            // side.
            if (LocaleHelper.isRtl(context)) {
                marginLayoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_20)
            } else {
                marginLayoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_20)
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.textSize * 0.9f)
            if (LocaleHelper.currentLocale().language == StringDecoder.decode("", "")) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.textSize * 0.8f)
            }
            titleView.layoutParams = marginLayoutParams
        }

        val isSelected = guideItem.isSelected
        titleView.typeface =
            if (isSelected) {
                ResourcesCompat.getFont(context, selectedFont)
            } else {
                ResourcesCompat.getFont(context, unselectedFont)
            }

        this.isSelected = isSelected
        container.setHasBorder(isSelected)
        container.isSelected = isSelected
        titleView.isSelected = isSelected
        // The update is posted, so the checkbox changes only after bind returns and the UI queue
        // runs the runnable.
        checkBox.post { checkBox.isChecked = isSelected }

        setOnClickListener {
            // Here item is the field read at tap time, not the guideItem argument.
            listener.onItemClick(item, this@FocusItemView)
        }
    }

    /**
     * Writes the flag into the bound item if there is one, then restyles the view.
     */
    fun setItemSelected(selected: Boolean) {
        item?.isSelected = selected
        isSelected = selected
        container.setHasBorder(selected)
        container.isSelected = selected
        titleView.isSelected = selected
        checkBox.post { checkBox.isChecked = selected }
        if (selected) {
            titleView.typeface = ResourcesCompat.getFont(context, selectedFont)
        } else {
            titleView.typeface = ResourcesCompat.getFont(context, unselectedFont)
        }
    }
    interface FocusItemListener<T> {
        fun onItemClick(item: T?, view: FocusItemView)
    }
}
