/*
 * Renders each PayMonthItem as a subscription plan card. BaseListAdapter gets a view inflated from
 * item_iap5 through onCreateViewHolder and passes each item, with the optional listener, to
 * PayMonthViewHolder.bind through onBindViewHolder. bind reads showTag and isSelected to set the
 * card width, constraints, backgrounds and text colours, then fills the month count, weekly price
 * and total price according to the locale. Tagged cards show a struck-through original yearly
 * price from BillingPriceHelper. While AppState's isMuted flag is false, they also play an entry
 * animation whose end sets that flag, so later binds show the tag icon without animating.
 */
package app.adapter

import app.base.BaseListAdapter
import android.animation.AnimatorSet
import android.animation.AnimatorListenerAdapter
import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.state.AppState
import app.calendar.PayMonthItem
import app.callback3.RecyclerItemListener
import app.billing.BillingPriceHelper
import app.common.StringDecoder
import explore.AppSettings
import locale.LocaleHelper
import app.language.LanguageConfig
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The listener is nullable; when it is null, tapping a card does nothing.
 */
class PayMonthAdapter(
    private val listener: RecyclerItemListener<PayMonthItem>?
) : BaseListAdapter<PayMonthItem, PayMonthAdapter.PayMonthViewHolder>() {

    /**
     * All per-item work is delegated to the holder so the listener reaches each bind call.
     */
    override fun onBindViewHolder(holder: PayMonthViewHolder, item: PayMonthItem) {
        holder.bind(item, listener)
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView can attach and position the card
     * itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PayMonthViewHolder {
        val view = inflater.inflate(R.layout.item_iap5, parent, false)
        return PayMonthViewHolder(view)
    }

    /**
     * Holds no per-item fields; bind looks every child view up again on each call and rewrites
     * each state it touches.
     */
    class PayMonthViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: PayMonthItem, listener: RecyclerItemListener<PayMonthItem>?) = with(itemView) {
            // 所有控件的引用
            val monthIv: View = findViewById(R.id.month_iv)
            val monthTagLayout: LinearLayout = findViewById(R.id.month_tag_layout)
            val payMonthLayout: ConstraintLayout = findViewById(R.id.iap_pay_month)
            val payMonthTopLayout: ConstraintLayout = findViewById(R.id.iap_pay_month_top)
            val payMonthBottomLayout: ConstraintLayout = findViewById(R.id.iap_pay_month_bottom)
            val payMonthTv: TextView = findViewById(R.id.iap_pay_month_tv)
            val payMonthUnit: TextView = findViewById(R.id.iap_pay_month_unit)
            val payMonthCnTv: TextView = findViewById(R.id.iap_pay_months_cn)
            val payMonthCycleTv: TextView = findViewById(R.id.iap_pay_month_week_unit)
            val payMonthTotalTv: TextView = findViewById(R.id.iap_pay_month_week)
            // Nullable and null-checked further down, so binding still works with a layout that
            // has no view with this id.
            val payMonthYearSaveMoneyTv: TextView? = findViewById(R.id.iap_pay_year_save_money02)
            val payMonthTotalPriceTv: TextView = findViewById(R.id.tv_total_price_1)
            val viewItemBg: View = findViewById(R.id.view_item_bg)
            val viewItemBg2: View = findViewById(R.id.view_item_bg_2)

            // showTag picks the card's overall shape: the tag icon and tag layout, a wider card
            // and different horizontal constraints.
            if (item.showTag) {
                // The animation plays only while isMuted is false. Its end callback sets isMuted
                // to true, so once one run finishes, each later bind takes the else branch.
                if (!AppState.getInstance().isMuted) {
                    animateViews(viewItemBg, monthTagLayout, 50f, 0f, 300L) {
                        showView(monthIv)
                    }
                } else {
                    monthIv.visibility = View.VISIBLE
                }
                monthTagLayout.visibility = View.VISIBLE
                // The width scales with the screen, for example a 1080 px screen gives 1080 × 117
                // / 375 = 336.96, truncated to 336 px. Untagged cards use 109/375, giving 313 px.
                val tempSize = ScreenUtils.getScreenWidth(itemView.context) * 117 / 375f
                val layoutParams = itemView.layoutParams
                layoutParams.width = tempSize.toInt()
                itemView.layoutParams = layoutParams

                // Anchors the content between space_h_1 and space_h_2. The -1 values (UNSET) clear
                // the parent anchors set by the untagged branch, because a recycled holder may
                // still carry them.
                val constraintLayoutParams = payMonthLayout.layoutParams as ConstraintLayout.LayoutParams
                constraintLayoutParams.startToEnd = R.id.space_h_1
                constraintLayoutParams.endToStart = R.id.space_h_2
                constraintLayoutParams.startToStart = -1
                constraintLayoutParams.endToEnd = -1
                payMonthLayout.layoutParams = constraintLayoutParams
            } else {
                monthIv.visibility = View.GONE
                monthTagLayout.visibility = View.GONE
                val tempSize = ScreenUtils.getScreenWidth(itemView.context) * 109 / 375f
                val layoutParams = itemView.layoutParams
                layoutParams.width = tempSize.toInt()
                itemView.layoutParams = layoutParams

                val constraintLayoutParams = payMonthLayout.layoutParams as ConstraintLayout.LayoutParams
                // 0 is ConstraintLayout's PARENT_ID, which centres the content in the parent. The
                // -1 values clear the space anchors a tagged bind may have left.
                constraintLayoutParams.startToStart = 0
                constraintLayoutParams.endToEnd = 0
                constraintLayoutParams.startToEnd = -1
                constraintLayoutParams.endToStart = -1
                payMonthLayout.layoutParams = constraintLayoutParams
            }

            // Resets colours, backgrounds and background views before the selection branches. A
            // recycled holder keeps the last item's state, and only some branches set these values
            // again.
            payMonthTotalPriceTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            payMonthTotalPriceTv.setBackgroundResource(0)
            payMonthCycleTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            payMonthTotalTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            viewItemBg.visibility = View.GONE
            payMonthLayout.setBackgroundResource(0)
            viewItemBg2.visibility = View.GONE

            // There are four combinations of isSelected and showTag. Each picks its own top,
            // bottom and content backgrounds and text colours.
            if (item.isSelected) {
                // Selected tagged cards show both background views and move the highlight onto the
                // content layout instead of the bottom layout.
                if (item.showTag) {
                    // 选中状态
                    viewItemBg2.visibility = View.VISIBLE
                    viewItemBg.visibility = View.VISIBLE
                    payMonthTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                    payMonthUnit.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                    payMonthCnTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                    payMonthTotalTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                    payMonthCycleTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                    payMonthLayout.setBackgroundResource(R.drawable.bg_iap_month_content_selected_new_3)
                } else {
                    // 选中状态
                    payMonthBottomLayout.setBackgroundResource(R.drawable.bg_iap_month_content_selected_new)
                    // Selected untagged cards recolour only the month texts. The cycle and total
                    // colours stay as reset above.
                    payMonthTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                    payMonthUnit.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                    payMonthCnTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                }
                // Shared by both selected cases: a selected top background, and the total price
                // restyled with its own chip background.
                payMonthTopLayout.setBackgroundResource(R.drawable.bg_iap_month_top_selected_new)
                payMonthTotalPriceTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                payMonthTotalPriceTv.setBackgroundResource(R.drawable.bg_iap_month_top_unselected_new_3)
            } else {
                // Unselected tagged cards still use a selected-style top background (new2) rather
                // than the plain unselected one.
                if (item.showTag) {
                    payMonthTopLayout.setBackgroundResource(R.drawable.bg_iap_month_top_selected_new2)
                } else {
                    payMonthTopLayout.setBackgroundResource(R.drawable.bg_iap_month_top_unselected_new)
                }
                payMonthBottomLayout.setBackgroundResource(R.drawable.bg_iap_month_content_unselected_new)
                payMonthTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                payMonthUnit.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                payMonthCnTv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            }

            // 部分语言用单独的控件显示月份数
            val languageCode = LocaleHelper.getLocale().language.lowercase()
            // Compares the device locale's lowercase language code with the current and fallback
            // LanguageConfig languages and one decoded code. Any match switches to the single
            // combined month view.
            if (languageCode == LanguageConfig.current().locale.language
                || languageCode == LanguageConfig.fallback().locale.language
                || languageCode == StringDecoder.decode("", "")
            ) {
                // Only the bare number is set here. The number and unit views are hidden, though
                // they are still filled below.
                payMonthCnTv.text = "${item.months}"

                payMonthCnTv.visibility = View.VISIBLE
                payMonthTv.visibility = View.GONE
                payMonthUnit.visibility = View.GONE
            } else {
                payMonthCnTv.visibility = View.GONE
                payMonthTv.visibility = View.VISIBLE
                payMonthUnit.visibility = View.VISIBLE
            }

            // 数字与单位的先后顺序因语言而异
            if (LocaleHelper.isReverseOrder(itemView.context)) {
                // Any count other than 1 uses the pay_12_month string, so the plural text does not
                // depend on the actual number.
                val str = if (item.months == 1) {
                    itemView.context.getString(R.string.pay_one_month, "")
                } else {
                    itemView.context.getString(R.string.pay_12_month, "")
                }
                // The format argument passed in is then trimmed, so only the resource's own
                // wording remains.
                payMonthTv.text = str.trim()
                payMonthTv.typeface = ScreenUtils.getFont(itemView.context, R.font.asap_medium)

                // In reverse order the views swap roles: payMonthTv holds the unit and
                // payMonthUnit the number. The fonts swap too, so the number is bold in both
                // layouts.
                payMonthUnit.text = "${item.months}"
                payMonthUnit.typeface = ScreenUtils.getFont(itemView.context, R.font.asap_bold)
            } else {
                payMonthTv.text = "${item.months}"
                payMonthTv.typeface = ScreenUtils.getFont(itemView.context, R.font.asap_bold)

                val str = if (item.months == 1) {
                    itemView.context.getString(R.string.pay_one_month, "")
                } else {
                    itemView.context.getString(R.string.pay_12_month, "")
                }
                payMonthUnit.text = str.trim()
                payMonthUnit.typeface = ScreenUtils.getFont(itemView.context, R.font.asap_medium)
            }
            // Weekly price and its unit come straight from the item, with no formatting here.
            payMonthCycleTv.text = item.weekPriceUnit
            payMonthTotalTv.text = item.weekPrice

            // Tagged cards build a two-line total, the yearly price and then a "was" line with the
            // original price. Untagged cards show item.totalPrice as given.
            if (item.showTag) {
                var originPrice = BillingPriceHelper.getYearOriginFreeAdPrice(itemView.context)
                // Type 5 swaps both prices: the original becomes the yearly origin B price and the
                // total uses the half-no-free B price. Other types use the ad-free origin and
                // discount base prices.
                val totalPrice = if (item.type == 5) {
                    originPrice = BillingPriceHelper.getYearlyOriginFreeBPrice(itemView.context)
                    itemView.context.resources.getString(R.string.money_per_year, BillingPriceHelper.getYearlyHalfNoFreeBPrice(itemView.context))
                } else {
                    itemView.context.resources.getString(R.string.money_per_year, BillingPriceHelper.getYearlyDiscountBasePrice(itemView.context))
                }
                val wasPriceStr = itemView.context.resources.getString(R.string.was_price_gpt, originPrice)
                val mergeStr = "$totalPrice\n$wasPriceStr"

                val spannableString = SpannableString(mergeStr)
                // The strikethrough covers the first occurrence of originPrice in the merged text.
                // For example, if it is 6 characters long and begins at index 14, the span runs
                // from 14 up to 20, exclusive.
                val startIndex = mergeStr.indexOf(originPrice)
                val endIndex = startIndex + originPrice.length
                spannableString.setSpan(StrikethroughSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                payMonthTotalPriceTv.text = spannableString
            } else {
                payMonthTotalPriceTv.text = item.totalPrice
            }

            // The premium state is read on every bind, so the save-money text follows the current
            // AppSettings value.
            val showCutCheck = AppSettings.getInstance().isPremium(itemView.context)
            if (payMonthYearSaveMoneyTv != null) {
                if (showCutCheck) {
                    payMonthYearSaveMoneyTv.text = StringDecoder.decode("", "")
                } else {
                    payMonthYearSaveMoneyTv.text = StringDecoder.decode("", "")
                }
            }
            // Reports the bound item and its current adapter position through onItemLongClick,
            // even though this is a plain click listener.
            itemView.setOnClickListener { viwe ->
                listener?.onItemLongClick(item, adapterPosition)
            }
        }

        // 显示 view
        private fun showView(view: View) {
            // Setting the shared flag here is what limits the entry animation to a single
            // completed run, for the whole app state rather than per card.
            AppState.getInstance().isMuted = true
            view.visibility = View.VISIBLE
        }

        // 两个 view 同时播放的属性动画
        private fun animateViews(
            view1: View,
            view2: View,
            startValue: Float,
            endValue: Float,
            duration: Long,
            callback: () -> Unit
        ) {
            // Both animators drive the same decoded property name over the same range. In bind
            // this is 50 to 0 over 300 ms, so the two views move in step.
            val animator1 = ObjectAnimator.ofFloat(view1, StringDecoder.decode("", ""), startValue, endValue)
            val animator2 = ObjectAnimator.ofFloat(view2, StringDecoder.decode("", ""), startValue, endValue)
            animator1.duration = duration
            animator2.duration = duration

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator1, animator2)
            // The callback runs from onAnimationEnd, so the tag icon appears only after both
            // animators finish.
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    callback()
                }
            })
            animatorSet.start()
        }

    }

}
