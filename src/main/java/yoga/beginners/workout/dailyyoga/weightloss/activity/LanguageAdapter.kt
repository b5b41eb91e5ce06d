/*
 * Binds each AppLocale to a row with a flag, a name and a checkbox. The single selection is kept
 * in LanguageSetActivity.selectedPosition rather than in the adapter.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.view.Gravity
import android.widget.TextView
import app.common.StringDecoder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import locale.AppLocale
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.getFlag

class LanguageAdapter internal constructor(
    private val activity: LanguageSetActivity, data: List<AppLocale>
) : BaseQuickAdapter<AppLocale, BaseViewHolder>(R.layout.item_language_set, data) {

    override fun convert(helper: BaseViewHolder, item: AppLocale) {
        helper.setImageResource(
            R.id.ivLanguage,
            item.getFlag()
        )
        helper.setText(R.id.tvLanguage, item.name)
        val textView = helper.getView<TextView?>(R.id.tvLanguage)
        // Two specific locale codes get their label aligned to the end; all other codes align to
        // the start.
        if (item.code == StringDecoder.decode("", "") || item.code == StringDecoder.decode("", "")) {
            textView?.setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
        } else {
            textView?.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        }
        if (activity.selectedPosition == helper.layoutPosition) {
            helper.setChecked(R.id.checkBox, true)
        } else {
            helper.setChecked(R.id.checkBox, false)
        }
        // Clicking a new row moves the selection and rebinds only the old and new rows, so exactly
        // one checkbox stays checked. Clicking the already selected row does nothing.
        helper.itemView.setOnClickListener {
            if (activity.selectedPosition == helper.layoutPosition) return@setOnClickListener
            val oldChangeIndex = activity.selectedPosition
            activity.selectedPosition = helper.layoutPosition
            notifyItemChanged(oldChangeIndex)
            notifyItemChanged(activity.selectedPosition)
        }
    }
}
