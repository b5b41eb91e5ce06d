/*
 * Binds subscription-length cards in a price list, one card per PayMonthItem. The adapter inflates
 * item_iap6 and passes each item and the optional click listener to PayMonthViewHolder.bind.
 * Because holders are recycled, bind resets every view it touches. A card with showTag is widened,
 * re-anchored and, until the shared AppState muted flag is set, animated in. Selection state picks
 * backgrounds, colors and fonts, while locale and layout direction decide how the month count and
 * unit are split across labels. Taps go to the listener with the holder's adapter position.
 */
package app.adapter

import app.base.BaseListAdapter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingPriceHelper
import app.calendar.PayMonthItem
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import app.state.AppState
import explore.AppSettings
import app.language.LanguageConfig
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The listener may be null, in which case taps on cards do nothing.
 */
class PayMonthAdapter3(private val clickListener: RecyclerItemListener<PayMonthItem>?) : BaseListAdapter<PayMonthItem, PayMonthAdapter3.PayMonthViewHolder>() {
    override fun onCreateViewHolder(context: LayoutInflater, parent: ViewGroup): PayMonthViewHolder {
        val view = context.inflate(R.layout.item_iap6, parent, false)
        return PayMonthViewHolder(view)
    }
    override fun onBindViewHolder(holder: PayMonthViewHolder, payMonthItemVo: PayMonthItem) {
        holder.bind(payMonthItemVo, clickListener)
    }
    class PayMonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Animates the same float property on two views from start to end together over duration
         * milliseconds, then runs endAction once the set ends; Android also reports the end after
         * a cancel, so endAction runs in that case too.
         */
        private fun animateViews(view: View, view1: View, start: Float, end: Float, duration: Long, endAction: () -> Unit) {
            val animator = ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), start, end)
            val animator2 = ObjectAnimator.ofFloat(view1, StringDecoder.decode("", ""), start, end)
            animator.setDuration(duration)
            animator2.setDuration(duration)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator, animator2)
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    endAction.invoke()
                }
            })
            animatorSet.start()
        }
        fun bind(payMonthItemVo: PayMonthItem, clickListener: RecyclerItemListener<PayMonthItem>?) {
            val month_iv: View = itemView.findViewById(R.id.month_iv)
            val month_tag_layout: LinearLayout = itemView.findViewById(R.id.month_tag_layout)
            val iapPayMonth: ConstraintLayout = itemView.findViewById(R.id.iap_pay_month)
            val iapPayMonthTv: TextView = itemView.findViewById(R.id.iap_pay_month_tv)
            val iapPayMonthUnit: TextView = itemView.findViewById(R.id.iap_pay_month_unit)
            val iapPayMonthsCn: TextView = itemView.findViewById(R.id.iap_pay_months_cn)
            val iapPayMonthWeek: TextView = itemView.findViewById(R.id.iap_pay_month_week)
            val tvTotalPrice: TextView = itemView.findViewById(R.id.tv_total_price_1)
            val viewItemBg1: View = itemView.findViewById(R.id.view_item_bg)
            val viewItemBg2: View = itemView.findViewById(R.id.view_item_bg_2)
            // Looked up as nullable because the layout may not contain this view; it is only
            // written to when found.
            val iapPayYearSaveMoney02: TextView? = itemView.findViewById(R.id.iap_pay_year_save_money02)
            if (payMonthItemVo.showTag) {
                // The entry animation is played only once; afterwards the tag is shown directly
                if (!AppState.getInstance().isMuted()) {
                    // Slides the background and tag from 50 to 0 over 300 ms, after which showView
                    // reveals month_iv and sets the muted flag; since the flag is set only at the
                    // end, cards bound before then still animate.
                    animateViews(viewItemBg1, month_tag_layout, 50.0f, 0.0f, 300) { showView(month_iv) }
                } else {
                    month_iv.visibility = View.VISIBLE
                }
                month_tag_layout.visibility = View.VISIBLE
                // Tagged cards take 117/375 of the screen width, e.g. 117 × 1080 / 375 = 336.96,
                // truncated to 336 px on a 1080 px screen; untagged ones use 109/375 (313 px
                // there), so the tagged card is wider.
                val newWidth = 117 * ScreenUtils.getScreenWidth(itemView.context) / 375.0f
                val layoutParams1 = itemView.layoutParams
                layoutParams1.width = newWidth.toInt()
                itemView.layoutParams = layoutParams1
                val layoutParams = iapPayMonth.layoutParams as ConstraintLayout.LayoutParams
                // -1 is ConstraintLayout's UNSET, so the parent-edge constraints are dropped and
                // the content is held between the two spacers; both pairs must be written each
                // time because a recycled holder may carry the other branch's constraints.
                layoutParams.startToEnd = R.id.space_h_1
                layoutParams.endToStart = R.id.space_h_2
                layoutParams.startToStart = -1
                layoutParams.endToEnd = -1
                iapPayMonth.layoutParams = layoutParams
            } else {
                month_iv.visibility = View.GONE
                month_tag_layout.visibility = View.GONE
                val newWidth2 = 109 * ScreenUtils.getScreenWidth(itemView.context) / 375.0f
                val layoutParams1 = itemView.layoutParams
                layoutParams1.width = newWidth2.toInt()
                itemView.layoutParams = layoutParams1
                val layoutParams2 = iapPayMonth.layoutParams as ConstraintLayout.LayoutParams
                // 0 is the parent id, so the content is centered on the parent edges while the
                // spacer constraints are cleared.
                layoutParams2.startToStart = 0
                layoutParams2.endToEnd = 0
                layoutParams2.startToEnd = -1
                layoutParams2.endToStart = -1
                iapPayMonth.layoutParams = layoutParams2
            }
            // Sets the default unit color first so the selected-and-tagged branch below can
            // override it, and an earlier override does not stick on a recycled holder.
            iapPayMonthUnit.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            // Selected cards show the second background layer and use the bold week-price font;
            // the first layer and the iap_item_bg backgrounds appear only when the selected card
            // is also tagged.
            if (payMonthItemVo.isSelected) {
                viewItemBg2.visibility = View.VISIBLE
                if (payMonthItemVo.showTag) {
                    viewItemBg1.visibility = View.VISIBLE
                    month_iv.setBackgroundResource(R.drawable.iap_item_bg)
                    viewItemBg1.setBackgroundResource(R.drawable.iap_item_bg)
                    iapPayMonthUnit.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                } else {
                    viewItemBg1.visibility = View.GONE
                }
                tvTotalPrice.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                tvTotalPrice.setBackgroundResource(R.drawable.bg_iap_month_top_unselected_new_3)
                iapPayMonthWeek.typeface = ScreenUtils.loadFont(itemView.context, R.font.asap_bold)
                iapPayMonth.setBackgroundResource(R.drawable.bg_iap_month_content_selected_new_3)
            } else {
                viewItemBg1.visibility = View.GONE
                viewItemBg2.visibility = View.GONE
                tvTotalPrice.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                tvTotalPrice.setBackgroundResource(R.drawable.bg_iap_month_top_unselected_new_4)
                iapPayMonthWeek.typeface = ScreenUtils.loadFont(itemView.context, R.font.asap_medium)
                iapPayMonth.setBackgroundResource(R.drawable.bg_iap_month_content_unselected_new_3)
            }
            // Some languages show the month count in a single label instead of number and unit
            if (LocaleHelper.currentLocale().language.lowercase() != LanguageConfig.current().locale.language && LocaleHelper.currentLocale().language.lowercase() != LanguageConfig.fallback().locale.language && LocaleHelper.currentLocale().language.lowercase() != StringDecoder.decode("", "")) {
                // Languages outside the listed set split the count into a number label and a unit
                // label; the listed ones show only months.toString() in the single label. Only the
                // current locale's side of each comparison is lowercased.
                iapPayMonthsCn.visibility = View.GONE
                iapPayMonthTv.visibility = View.VISIBLE
                iapPayMonthUnit.visibility = View.VISIBLE
            } else {
                iapPayMonthsCn.text = payMonthItemVo.months.toString()
                iapPayMonthsCn.visibility = View.VISIBLE
                iapPayMonthTv.visibility = View.GONE
                iapPayMonthUnit.visibility = View.GONE
            }
            if (LocaleHelper.isRtl(itemView.context)) {
                // In RTL layouts the two labels swap roles, so the number is always bold and the
                // unit always medium whichever side each label sits on. The unit string is
                // singular only for months == 1 and pay_12_month for every other count, and trim
                // strips surrounding whitespace from the formatted text.
                iapPayMonthTv.text = (if (payMonthItemVo.months == 1) itemView.context.getString(R.string.pay_one_month, "") else itemView.context.getString(R.string.pay_12_month, "")).trim()
                iapPayMonthTv.typeface = ScreenUtils.loadFont(itemView.context, R.font.asap_medium)
                iapPayMonthUnit.text = payMonthItemVo.months.toString()
                iapPayMonthUnit.typeface = ScreenUtils.loadFont(itemView.context, R.font.asap_bold)
            } else {
                iapPayMonthTv.text = payMonthItemVo.months.toString()
                iapPayMonthTv.typeface = ScreenUtils.loadFont(itemView.context, R.font.asap_bold)
                iapPayMonthUnit.text = (if (payMonthItemVo.months == 1) itemView.context.getString(R.string.pay_one_month, "") else itemView.context.getString(R.string.pay_12_month, "")).trim()
                iapPayMonthUnit.typeface = ScreenUtils.loadFont(itemView.context, R.font.asap_medium)
            }
            // Week price and unit are joined with no separator, so any spacing must come from the
            // item's fields.
            iapPayMonthWeek.text = payMonthItemVo.weekPrice + payMonthItemVo.weekPriceUnit
            if (payMonthItemVo.showTag) {
                // Tagged cards show a per-year price line above a struck-through original price;
                // type 5 swaps both prices for the B variants, while other types use the free-ad
                // origin price and the yearly discount base price.
                var yearOriginFreeAdPrice = BillingPriceHelper.getYearOriginFreeAdPrice(itemView.context)
                val format: String
                if (payMonthItemVo.type == 5) {
                    yearOriginFreeAdPrice = BillingPriceHelper.getYearlyOriginFreeBPrice(itemView.context)
                    format = itemView.context.resources.getString(R.string.money_per_year, BillingPriceHelper.getYearlyHalfNoFreeBPrice(itemView.context))
                } else {
                    format = itemView.context.resources.getString(R.string.money_per_year, BillingPriceHelper.getYearlyDiscountBasePrice(itemView.context))
                }
                val string = itemView.context.resources.getString(R.string.was_price_gpt, yearOriginFreeAdPrice)
                val str = "$format\n$string"
                // Strike through the original price
                val spannableString = SpannableString(str)
                // The original price must occur in the combined text, since a missing match gives
                // -1 and setSpan would throw. indexOf takes the first occurrence, so the span
                // lands on the first line if that line holds the same text. For text such as
                // "$39.99/year\nwas $59.99", the price starts at 16 and the span covers 16 to 22;
                // 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                val indexOf = str.indexOf(yearOriginFreeAdPrice)
                val length = yearOriginFreeAdPrice.length + indexOf
                spannableString.setSpan(StrikethroughSpan(), indexOf, length, 33)
                tvTotalPrice.text = spannableString
            } else {
                // Untagged cards show the item's total price as plain text, replacing any span
                // left on the recycled view.
                tvTotalPrice.text = payMonthItemVo.totalPrice
            }
            // Both branches write decoded text into the optional label, choosing by the premium
            // state read from AppSettings.
            if (AppSettings.getInstance().isPremium(itemView.context)) {
                if (iapPayYearSaveMoney02 != null) {
                    iapPayYearSaveMoney02.text = StringDecoder.decode("", "")
                }
            } else if (iapPayYearSaveMoney02 != null) {
                iapPayYearSaveMoney02.text = StringDecoder.decode("", "")
            }
            // The listener is replaced on each bind so it always captures the current item.
            itemView.setOnClickListener { onItemClick(clickListener, payMonthItemVo, this) }
        }
        companion object {
            private fun onItemClick(clickListener: RecyclerItemListener<PayMonthItem>?, `object`: PayMonthItem, viewHolder: PayMonthViewHolder) {
                // Taps are forwarded as onItemLongClick with the holder's adapter position, read
                // at click time rather than bind time.
                clickListener?.onItemLongClick(`object`, viewHolder.adapterPosition)
            }
            private fun showView(view: View) {
                // Setting this flag is what makes later binds show month_iv directly instead of
                // replaying the animation.
                AppState.getInstance().isMuted = true
                view.visibility = View.VISIBLE
            }
        }
    }
}
