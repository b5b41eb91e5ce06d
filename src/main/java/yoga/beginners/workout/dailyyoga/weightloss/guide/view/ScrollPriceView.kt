package yoga.beginners.workout.dailyyoga.weightloss.guide.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import app.billing.BillingPriceHelper
import collections.CollectionUtils
import app.common.StringDecoder
import display.ScreenUtils
import random.DiskSpaceMonitor
import app.settings.AppPrefs
import text.CharUtils
import text.StringUtils
import kotlin.math.abs
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore

class ScrollPriceView(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs) {

    private val topViews = mutableListOf<AppCompatTextView>()

    private val scrollViews = mutableListOf<ScrollTextView>()

    private val topChars = mutableListOf<Char>()

    private val bottomChars = mutableListOf<Char>()

    var topPrice = StringDecoder.decode("", "")

    var bottomPrice = StringDecoder.decode("", "")

    private var firstDigitIndex = 0

    private var extraCount = 0

    private var useRegionFlag = true

    private fun onPriceMeasured(self: ScrollPriceView, firstView: AppCompatTextView) {
        self.addCharViews(firstView.textSize)
        self.addScrollColumns()
    }

    private fun addScrollColumns() {
        var idx = 0
        while (idx < topChars.size) {
            val scrollView = ScrollTextView(context)
            scrollView.layoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            val scrollData =
                buildDigitSequence(
                    CollectionUtils.getOrNull(topChars, idx), CollectionUtils.getOrNull(bottomChars, idx)
                )
            scrollView.setItems(topViews[idx], scrollData, true)
            if (!Character.isDigit(topChars[idx])) {
                scrollView.setHasSpringAnim(false)
            }

            scrollView.id = View.generateViewId()
            addView(scrollView)

            val anchorView = topViews[idx]
            ConstraintSet().apply {
                f(this@ScrollPriceView)
                k(scrollView.id, 0)
                j(scrollView.id, 0)
                h(scrollView.id, 6, anchorView.id, 6)
                h(scrollView.id, 7, anchorView.id, 7)
                h(scrollView.id, 3, anchorView.id, 3)
                h(scrollView.id, 4, anchorView.id, 4)
                c(this@ScrollPriceView)
            }

            scrollViews.add(scrollView)
            idx++
        }
    }

    private fun addCharViews(textSize: Float) {
        var lastId = 0
        var idx = 0
        while (idx < topChars.size) {
            val tv = AppCompatTextView(context)
            tv.layoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
            tv.text = topChars[idx].toString()
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            tv.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
            tv.typeface = ResourcesCompat.g(context, R.font.asap_bold)
            tv.alpha = 0f
            tv.id = View.generateViewId()
            addView(tv)

            ConstraintSet().apply {
                f(this@ScrollPriceView)
                if (idx == 0) {
                    h(tv.id, 6, 0, 6)
                } else {
                    h(tv.id, 6, lastId, 7)
                }
                h(tv.id, 3, 0, 3)
                h(tv.id, 4, 0, 4)
                c(this@ScrollPriceView)
            }

            lastId = tv.id
            topViews.add(tv)
            idx++
        }
        constrainColumns()
    }

    private fun constrainColumns() {
        ConstraintSet().apply {
            f(this@ScrollPriceView)
            var i = 0
            while (i < topViews.size) {
                if (i == topViews.size - 1) {
                    h(topViews[i].id, 7, 0, 7)
                } else {
                    h(topViews[i].id, 7, topViews[i + 1].id, 6)
                }
                w(topViews[i].id, 2)
                i++
            }
            c(this@ScrollPriceView)
        }
    }

    fun animateColumns() {
        var i = 0
        while (i < scrollViews.size) {
            val column = i
            handler.postDelayed({ animateColumn(this, column) }, i * 100L)
            i++
        }
    }

    private fun animateColumn(self: ScrollPriceView, column: Int) {
        if (self.isDigitChar(self.bottomChars[column]) && self.isDigitChar(self.topChars[column])) {
            val scroll = CollectionUtils.getOrNull(self.scrollViews, column)
            scroll?.startScroll(200f)
        }
        // Columns added as padding are collapsed once the scroll has started
        if (self.extraCount > 0 && column >= self.firstDigitIndex && column < self.firstDigitIndex + self.extraCount) {
            val scroll = CollectionUtils.getOrNull(self.scrollViews, column)
            scroll?.let { self.collapseWhenLaidOut(it) }

            val topScroll = CollectionUtils.getOrNull(self.topViews, column)
            topScroll?.let { self.collapseWhenLaidOut(it) }
        }
    }

    private fun collapseWhenLaidOut(view: View) {
        view.post { startCollapse(view) }
    }

    private fun startCollapse(self: View) {
        val animator = ValueAnimator.ofInt(self.width, 0)
        animator.addUpdateListener { va -> applyCollapseFrame(self, va) }
        animator.duration = 300L
        animator.startDelay = 200L
        animator.start()
    }

    private fun applyCollapseFrame(self: View, va: ValueAnimator) {
        val width = va.animatedValue as Int
        if (width == 0) {
            self.visibility = GONE
            return
        }
        val lp = self.layoutParams
        lp.width = width
        self.layoutParams = lp
    }

    // Pads the shorter price with '0' before its first digit so both prices have the same number of columns
    private fun padPriceLists() {
        topChars.clear()
        bottomChars.clear()
        topChars.addAll(StringUtils.toCharList(topPrice))
        bottomChars.addAll(StringUtils.toCharList(bottomPrice))
        firstDigitIndex = indexOfFirstDigit(topChars)
        extraCount = abs(topChars.size - bottomChars.size)
        if (topChars.size > bottomChars.size) {
            for (x in 0 until (topChars.size - bottomChars.size)) {
                bottomChars.add(indexOfFirstDigit(bottomChars), '0')
            }
        } else {
            for (x in 0 until (bottomChars.size - topChars.size)) {
                topChars.add(indexOfFirstDigit(topChars), '0')
            }
        }
    }

    private fun indexOfFirstDigit(list: MutableList<Char>): Int {
        for (i in list.indices) {
            if (isDigitChar(list[i])) {
                return i
            }
        }
        return 0
    }

    private fun isDigitChar(ch: Char?): Boolean {
        if (ch == null) return false
        return Character.isDigit(ch)
    }

    // Start digit, then random filler digits, then the end digit
    private fun buildDigitSequence(a: Char?, b: Char?): MutableList<String> {
        if (a == null || b == null) {
            return mutableListOf()
        }
        val seq = mutableListOf<String>()
        if (!Character.isDigit(a)) {
            seq.add(a.toString())
            return seq
        }
        if (!Character.isDigit(b)) {
            seq.add(b.toString())
            return seq
        }
        val start = CharUtils.toIntValue(a)
        val end = CharUtils.toIntValue(b)
        seq.add(start.toString())
        while (seq.size < 5) {
            val rand = DiskSpaceMonitor.randomInt(0, 9).toString()
            if (!seq.contains(rand)) {
                seq.add(rand)
            }
        }
        seq.add(end.toString())
        return seq
    }

    private fun isRegionalPrice(): Boolean {
        val subType = AppPrefs.getSubType(context)
        return if (!TextUtils.isEmpty(subType)) {
            subType == StringDecoder.decode("", "")
        } else if (useRegionFlag) {
            AppPrefs.setSubType(context, StringDecoder.decode("", ""))
            false
        } else {
            RemoteConfigStore.getChannelValue(context) == StringDecoder.decode("", "")
        }
    }

    private fun onInitDone() {
    }

    private fun loadPrices() {
        useRegionFlag = RemoteConfigStore.isDebugEnabled()
        if (isRegionalPrice()) {
            topPrice = BillingPriceHelper.getYearlyHalfNoFreeBPrice(context)
            bottomPrice = BillingPriceHelper.getYearlyOriginFreeBPrice(context)
        } else {
            topPrice = BillingPriceHelper.getYearlyDiscountBasePrice(context)
            bottomPrice = BillingPriceHelper.getYearOriginFreeAdPrice(context)
        }
        padPriceLists()
    }

    private fun getLongerPrice(): String {
        return if (topPrice.length > bottomPrice.length) {
            topPrice
        } else {
            bottomPrice
        }
    }

    fun measureLongestPrice() {
        removeAllViews()
        val measurer = AppCompatTextView(context)
        measurer.layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        measurer.text = getLongerPrice()
        measurer.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.sp_32).toFloat(),
        )
        measurer.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        measurer.typeface = ResourcesCompat.g(context, R.font.asap_bold)
        measurer.alpha = 0f
        measurer.gravity = 4
        measurer.maxLines = 1
        val padding = ScreenUtils.dpToPx(context,10f)
        measurer.setPadding(padding, 0, padding, 0)
        measurer.id = View.generateViewId()
        ConstraintSet().apply {
            f(this@ScrollPriceView)
            h(measurer.id, 6, 0, 6)
            h(measurer.id, 7, 0, 7)
            h(measurer.id, 3, 0, 3)
            h(measurer.id, 4, 0, 4)
            c(this@ScrollPriceView)
        }
        TextViewCompat.i(measurer, 1)
        addView(measurer)
        measurer.post { onPriceMeasured(this, measurer) }
    }

    init {
        loadPrices()
        onInitDone()
    }
}
