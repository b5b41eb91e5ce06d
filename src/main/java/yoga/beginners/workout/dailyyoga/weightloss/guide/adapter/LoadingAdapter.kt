/*
 * Shows a list of drawable resource ids as images and resizes each item view into a square, sized
 * from the screen height, on every bind.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.getScreenHeight

class LoadingAdapter(list: MutableList<Int>) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.rv_guide_loading_item, list) {

    override fun convert(helper: BaseViewHolder, item: Int) {
        helper.setImageResource(R.id.img, item)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val context = holder.itemView.context
        val dpValue = holder.itemView.resources.getDimension(R.dimen.dp_10).toInt()
        // Square item: a third of 40% of the screen height, minus the spacing
        val height = (context.getScreenHeight() * 0.4 / 3 - dpValue).toInt()
        // Example: on a 2000 px screen, with dp_10 resolving to 30 px, 2000 × 0.4 / 3 − 30 ≈
        // 236.7, which truncates to 236 px.
        holder.itemView.layoutParams.height = height
        holder.itemView.layoutParams.width = height
    }
}
