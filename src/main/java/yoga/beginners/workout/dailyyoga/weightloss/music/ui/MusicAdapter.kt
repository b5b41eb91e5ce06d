/*
 * Binds each MusicApp row: icon, name and a description built from a format string with the app's
 * name. The description is aligned to the end edge in right-to-left locales and to the start edge
 * otherwise, and the indicator is shown when showIndicator is true and removed from layout when it
 * is false.
 */
package yoga.beginners.workout.dailyyoga.weightloss.music.ui

import O1.LayoutIds
import O1.PreferenceKeys
import O1.ResourceIds
import app.music.MusicApp
import android.view.Gravity
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import locale.LocaleHelper

class MusicAdapter(data: List<MusicApp>, showIndicator: Boolean) :
    BaseQuickAdapter<MusicApp, BaseViewHolder>(LayoutIds.itemMusicApp, data) {
    private val showIndicator: Boolean

    init {
        this.showIndicator = showIndicator
    }

    protected override fun convert(helper: BaseViewHolder, item: MusicApp?) {
        if (item != null) {
            helper.setImageResource(ResourceIds.image, item.icon)
            helper.setText(ResourceIds.title, item.name)
            if (LocaleHelper.isRtl(mContext)) {
                helper.getView<TextView>(ResourceIds.description).setGravity(Gravity.END)
            } else {
                helper.getView<TextView>(ResourceIds.description).setGravity(Gravity.START)
            }
            helper.setText(ResourceIds.description, mContext.getString(PreferenceKeys.appDescription, item.name))
            helper.setGone(ResourceIds.indicator, showIndicator)
        }
    }
}
