/*
 * Inflates a selectable option row, shows a NewGuideItem's title in title case and mirrors its
 * selected flag onto the row, its bordered container, the title and a checkbox. bindItem also
 * narrows start margins and shrinks the title for certain locale languages and for screens under
 * 340 dp wide. It then stores the listener so that a tap reports the stored item. setItemSelected
 * repeats the selection styling and writes the flag back into the item.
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
import display.ScreenUtils
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter

class FaceFocusItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val container: ShadowConstraintLayout
    private val titleView: TextView
    private val checkBox: CheckBox
    private var listener: FaceFocusItemListener<NewGuideItem>? = null
    private var item: NewGuideItem? = null

    private val selectedFont = R.font.asap_semi_bold
    private val unselectedFont = R.font.asap_semi_bold

    init {
        LayoutInflater.from(context).inflate(R.layout.item_face_focus, this, true)
        container = findViewById(R.id.container)
        titleView = findViewById(R.id.title_tv)
        checkBox = findViewById(R.id.cb_item_selected)
    }

    /**
     * An empty title leaves the previous text in place.
     */
    fun bindItem(guideItem: NewGuideItem, listener: FaceFocusItemListener<NewGuideItem>) {
        this.listener = listener
        this.item = guideItem
        if (!TextUtils.isEmpty(guideItem.title)) {
            titleView.text = TextFormatter.toTitleCaseWords(guideItem.title)
        }

        // 设置标题和复选框的起始边距
        val layoutParams = titleView.layoutParams
        // The title's params must be ConstraintLayout.LayoutParams or the cast throws, and the
        // checkbox cast below has the same requirement.
        val marginLayoutParams = layoutParams as LayoutParams
        val checkBoxLayoutParams = checkBox.layoutParams
        val checkBoxMarginLayoutParams = checkBoxLayoutParams as LayoutParams
        // The language is compared with codes from StringDecoder. A match sets both start margins
        // to dp_8 and shrinks the title, and the inner match narrows them further.
        if (LocaleHelper.currentLocale().language == StringDecoder.decode("", "") || LocaleHelper.currentLocale().language == StringDecoder.decode("", "")) {
            marginLayoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_8)
            checkBoxMarginLayoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_8)
            // Scaling reads the current size, so the inner branch compounds: 0.9 then 0.8 leaves
            // 0.72 of the original.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.textSize * 0.9f)
            if (LocaleHelper.currentLocale().language == StringDecoder.decode("", ""))
            {
                marginLayoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_6)
                checkBoxMarginLayoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_6)

                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.textSize * 0.8f)
            }
        }
        val screenWidthDp = ScreenUtils.getScreenWidthDp(context)
        // Narrow screens get dp_8 margins and another 0.9 scale on top of any locale scaling, so
        // 0.72 × 0.9 gives about 0.65.
        if (screenWidthDp < 340)
        {
            marginLayoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_8)
            checkBoxMarginLayoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.dp_8)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.textSize * 0.9f)
        }
        titleView.layoutParams = marginLayoutParams
        checkBox.layoutParams = checkBoxLayoutParams

        val isSelected = guideItem.isSelected
        titleView.typeface =
            if (isSelected) {
                ResourcesCompat.getFont(context, selectedFont)
            } else {
                ResourcesCompat.getFont(context, unselectedFont)
            }

        this.isSelected = isSelected
        container.hasBorder = isSelected
        container.isSelected = isSelected
        titleView.isSelected = isSelected
        // The checked state is set in a posted runnable, so it changes only after bindItem returns
        // and the UI queue runs it.
        checkBox.post { checkBox.isChecked = isSelected }

        setOnClickListener {
            // Inside the lambda, item is the field read at tap time, so changes made through
            // setItemSelected reach the listener.
            listener.onItemClick(item, this@FaceFocusItemView)
        }
    }

    /**
     * Before bindItem, item is null and only the view's own state changes.
     */
    fun setItemSelected(selected: Boolean) {
        item?.isSelected = selected
        isSelected = selected
        container.hasBorder = selected
        container.isSelected = selected
        titleView.isSelected = selected
        checkBox.post { checkBox.isChecked = selected }
        if (selected) {
            titleView.typeface = ResourcesCompat.getFont(context, selectedFont)
        } else {
            titleView.typeface = ResourcesCompat.getFont(context, unselectedFont)
        }
    }
    interface FaceFocusItemListener<T> {
        fun onItemClick(item: T?, view: FaceFocusItemView)
    }
}
