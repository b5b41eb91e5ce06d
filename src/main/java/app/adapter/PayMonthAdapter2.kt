/*
 * Shows purchase options, each with a month count, a weekly price and a total price, as cards in a
 * RecyclerView list. The adapter inflates one card layout per row and passes each item, with the
 * optional listener, to the view holder, where bind does all the work. Bind sizes the card from
 * the screen width, arranges it by whether a tag is shown, styles it by selection, picks how the
 * month count is laid out by locale and text direction, fills the price texts and sets the tap
 * handler. Holders are recycled, so each bind sets these properties again instead of relying on
 * layout defaults.
 */
package app.adapter

import app.base.BaseListAdapter
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.calendar.PayMonthItem
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import app.language.LanguageConfig
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The listener is optional; when it is null, taps on a card do nothing.
 */
class PayMonthAdapter2(private val listener: RecyclerItemListener<PayMonthItem>?) : BaseListAdapter<PayMonthItem,PayMonthAdapter2.PayMonthViewHolder>(){

    /**
     * Binding is delegated entirely to the holder, which receives the adapter's listener on every
     * call.
     */
    override fun onBindViewHolder(holder: PayMonthViewHolder, payMonthItemVo: PayMonthItem) {
        holder.bind(payMonthItemVo,listener)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; parent is still passed
     * so the root's layout params are resolved.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PayMonthViewHolder {
        val view = inflater.inflate(R.layout.item_iap6, parent, false)
        return PayMonthViewHolder(view)
    }

    class PayMonthViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up on each call and not cached in the holder.
         */
        fun bind(payMonthItemVo: PayMonthItem, listener: RecyclerItemListener<PayMonthItem>?) {
            val monthIv: View = itemView.findViewById(R.id.month_iv)
            val monthTagLayout: LinearLayout = itemView.findViewById(R.id.month_tag_layout)
            val iapPayMonth: ConstraintLayout = itemView.findViewById(R.id.iap_pay_month)
            val iapPayMonthsCn: TextView = itemView.findViewById(R.id.iap_pay_months_cn)
            val iapPayMonthTv: TextView = itemView.findViewById(R.id.iap_pay_month_tv)
            val iapPayMonthUnit: TextView = itemView.findViewById(R.id.iap_pay_month_unit)
            val iapPayMonthWeek: TextView = itemView.findViewById(R.id.iap_pay_month_week)
            val tvTotalPrice: TextView = itemView.findViewById(R.id.tv_total_price_1)
            // The weekly price and its unit are joined directly, with no separator between them.
            val weekStr = payMonthItemVo.weekPrice + payMonthItemVo.weekPriceUnit

            val bottomTag:String = itemView.context.getString(R.string.habit_popular)

            payMonthItemVo.apply {
                val viewItemBg : View = itemView.findViewById(R.id.view_item_bg)
                val viewItemBg2 : View = itemView.findViewById(R.id.view_item_bg_2)
                // Typed as nullable, so the later safe call skips the tag text when the layout has
                // no such view.
                val tvDec : TextView? = itemView.findViewById(R.id.iap_pay_year_save_money02)
                // Item width scales with the screen width against a 375 design width
                if (showTag){
                    // The tag branch widens the card. For a 1080 px screen, 117 * 1080 = 126360
                    // and 126360 / 375.0 = 336.96, truncated to 336 px.
                    monthIv.visibility = View.VISIBLE
                    monthTagLayout.visibility = View.VISIBLE
                    val itemLayoutParams = itemView.layoutParams
                    itemLayoutParams.width = (117 * ScreenUtils.getScreenWidth(itemView.context)/375.0f).toInt()
                    itemView.layoutParams = itemLayoutParams
                    // The card content is placed between the two spacer views. The parent
                    // constraints are cleared because a recycled holder may still carry them from
                    // an untagged binding.
                    val layoutParams = iapPayMonth.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                    layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                    layoutParams.startToEnd  = R.id.space_h_1
                    layoutParams.endToStart = R.id.space_h_2
                    iapPayMonth.layoutParams = layoutParams
                }else{
                    // For the same 1080 px screen, the untagged width is 109 * 1080 / 375.0 =
                    // 313.92, truncated to 313 px.
                    monthIv.visibility = View.GONE
                    monthTagLayout.visibility = View.GONE
                    val itemLayoutParams = itemView.layoutParams
                    itemLayoutParams.width = (109 * ScreenUtils.getScreenWidth(itemView.context)/375.0f).toInt()
                    itemView.layoutParams = itemLayoutParams
                    val layoutParams = iapPayMonth.layoutParams as ConstraintLayout.LayoutParams
                    // The content is centered on the parent, and the spacer constraints left by an
                    // earlier tagged binding are cleared.
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.startToEnd  = ConstraintLayout.LayoutParams.UNSET
                    layoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET
                    iapPayMonth.layoutParams = layoutParams
                }

                // Both branches set the visibility of both background views, the total-price
                // colour and background, the weekly-price font and the card background, so these
                // never carry over from a previously bound item.
                if (isSelected){
                    viewItemBg2.visibility = View.VISIBLE
                    // The extra background and the tag image get the selected drawable only when a
                    // tag is shown.
                    if (showTag){
                        viewItemBg.visibility = View.VISIBLE
                        monthIv.setBackgroundResource(R.drawable.iap_item_bg2)
                        viewItemBg.setBackgroundResource(R.drawable.iap_item_bg2)
                    }else {
                        viewItemBg.visibility = View.GONE
                    }
                    tvTotalPrice.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                    tvTotalPrice.setBackgroundResource(R.drawable.bg_iap_month_top_unselected_new_3)
                    iapPayMonthWeek.typeface = ScreenUtils.font(itemView.context,R.font.asap_bold)
                    iapPayMonth.setBackgroundResource(R.drawable.bg_iap_month_content_selected_new_3)

                }else{
                    viewItemBg.visibility = View.GONE
                    viewItemBg2.visibility = View.GONE
                    tvTotalPrice.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                    tvTotalPrice.setBackgroundResource(R.drawable.bg_iap_month_top_unselected_new_4)
                    iapPayMonthWeek.typeface = ScreenUtils.font(itemView.context,R.font.asap_medium)
                    iapPayMonth.setBackgroundResource(R.drawable.bg_iap_month_content_unselected_new_3)

                }


                // Some languages show the month count as a single label instead of number and unit
                if (LocaleHelper.currentLocale().language.lowercase() != LanguageConfig.current().locale.language &&
                    LocaleHelper.currentLocale().language.lowercase() != LanguageConfig.fallback().locale.language &&
                    LocaleHelper.currentLocale().language.lowercase() != StringDecoder.decode("", "")) {
                    // This branch runs when the current language matches none of the three
                    // compared languages. It shows the number and the unit as separate views and
                    // hides the combined label.
                    iapPayMonthsCn.visibility = View.GONE
                    iapPayMonthTv.visibility = View.VISIBLE
                    iapPayMonthUnit.visibility = View.VISIBLE
                }else{
                    // The combined label shows only the number of months.
                    iapPayMonthsCn.text = "${payMonthItemVo.months}"
                    iapPayMonthsCn.visibility = View.VISIBLE
                    iapPayMonthTv.visibility = View.GONE
                    iapPayMonthUnit.visibility = View.GONE
                }

                if (LocaleHelper.isRtl(itemView.context)) {
                    // A count of exactly 1 uses the singular string; every other count uses the
                    // plural one. trim drops whitespace around the empty placeholder.
                    val text = if (months == 1) itemView.context.getString(R.string.pay_one_month, "") else itemView.context.getString(R.string.pay_12_month, "")
                    iapPayMonthTv.text = "${text.trim()}"
                    // In right-to-left layouts the two views swap contents, with the label first
                    // and the number second. Fonts swap with them so the number stays bold.
                    iapPayMonthTv.typeface = ScreenUtils.font(itemView.context,R.font.asap_medium)
                    iapPayMonthUnit.text = "${payMonthItemVo.months}"
                    iapPayMonthUnit.typeface = ScreenUtils.font(itemView.context,R.font.asap_bold)
                } else {
                    // In left-to-right layouts the number comes first and is bold, and the label
                    // follows in the medium font.
                    iapPayMonthTv.text = "${payMonthItemVo.months}"
                    iapPayMonthTv.typeface = ScreenUtils.font(itemView.context,R.font.asap_bold)
                    val text = if (months == 1) itemView.context.getString(R.string.pay_one_month, "") else itemView.context.getString(R.string.pay_12_month, "")
                    iapPayMonthUnit.text = "${text.trim()}"
                    iapPayMonthUnit.typeface = ScreenUtils.font(itemView.context,R.font.asap_medium)
                }
                iapPayMonthWeek.text = weekStr
                tvTotalPrice.text = totalPrice
                // Every card with this view shows the same popular-tag string, regardless of the
                // item.
                tvDec?.text = bottomTag

            }
            // Setting the listener on each bind replaces the previous one. adapterPosition is read
            // when the tap happens, so it reflects the holder's current position, or NO_POSITION
            // if the holder is no longer bound.
            itemView.setOnClickListener {
                listener?.onItemLongClick(payMonthItemVo,adapterPosition)
            }

        }
    }

}
