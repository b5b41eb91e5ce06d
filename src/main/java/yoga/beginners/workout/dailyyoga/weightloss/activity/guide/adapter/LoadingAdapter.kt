/*
 * Shows a list of images. Each item is an Int drawable resource id set into the R.id.img view, and
 * after the base adapter binds a row, that row is forced to a square sized from the screen width.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils

class LoadingAdapter(list: MutableList<Any>,): BaseQuickAdapter<Any, BaseViewHolder>(
    R.layout.rv_guide_loading_item,list) {

    protected open fun bindImage(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.img, item)
    }

    public override fun convert(holder: BaseViewHolder, item: Any) {
       // Items are held as Any, so an item that is not an Int throws ClassCastException here.
       bindImage(holder,item as Int)

    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val context = holder.itemView.context
        val paddingPx = holder.itemView.resources.getDimension(R.dimen.dp_10).toInt()
        // The side is 0.4 of the screen width split three ways, minus dp_10. For example, a 1080
        // px screen with dp_10 at 30 px gives 1080*0.4/3 - 30 = 114 px, truncated to Int.
        val baseMargin = (ScreenUtils.getScreenWidth(context) * 0.4 / 3 - paddingPx).toInt()

        holder.itemView.layoutParams.apply {
            height = baseMargin
            width = baseMargin
        }
    }
}
