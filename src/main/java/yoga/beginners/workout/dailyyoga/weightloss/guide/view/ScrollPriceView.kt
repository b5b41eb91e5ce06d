/*
 * Shows a price as a row of per-character columns, each rolling from a character of topPrice to
 * the matching character of bottomPrice. At construction both prices come from BillingPriceHelper,
 * with isRegionalPrice choosing which pair, and they are padded to equal length.
 * measureLongestPrice auto-sizes a hidden view holding the longer price. After layout it uses that
 * text size to lay out one transparent text view per character in a packed horizontal chain, with
 * a ScrollTextView column over each. animateColumns starts the columns 100 ms apart and collapses
 * the padding columns; the four lists are index-aligned, so it must follow measureLongestPrice's
 * posted work.
 */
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
import app.common.StringDecoder
import display.ScreenUtils
import app.settings.AppPrefs
import kotlin.math.abs
import kotlin.random.Random
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore

class ScrollPriceView(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs) {

    /**
     * Transparent per-character views; index i lines up with topChars[i], bottomChars[i] and
     * scrollViews[i].
     */
    private val topViews = mutableListOf<AppCompatTextView>()

    private val scrollViews = mutableListOf<ScrollTextView>()

    /**
     * Characters of both prices after padding. The two lists have equal size, and that size is the
     * number of columns.
     */
    private val topChars = mutableListOf<Char>()

    private val bottomChars = mutableListOf<Char>()

    var topPrice = StringDecoder.decode("", "")

    var bottomPrice = StringDecoder.decode("", "")

    /**
     * Index of the first digit in the unpadded topChars; together with extraCount it marks the
     * columns to collapse.
     */
    private var firstDigitIndex = 0

    /**
     * Length difference of the two prices, which is the number of '0' characters inserted by
     * padding.
     */
    private var extraCount = 0

    /**
     * Set from RemoteConfigStore.isDebugEnabled() before isRegionalPrice reads it. When no subtype
     * is stored, it chooses between storing one and reading the remote channel.
     */
    private var useRegionFlag = true

    /**
     * textSize comes from the auto-sized measuring view, so every column uses the size that fits
     * the longer price.
     */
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
                    topChars.getOrNull(idx), bottomChars.getOrNull(idx)
                )
            scrollView.setItems(topViews[idx], scrollData, true)
            // Non-digit characters such as currency signs or separators have the spring animation
            // turned off.
            if (!Character.isDigit(topChars[idx])) {
                scrollView.hasSpringAnim = false
            }

            scrollView.id = View.generateViewId()
            addView(scrollView)

            val anchorView = topViews[idx]
            // Width and height 0 mean match-constraint, and sides 6, 7, 3 and 4 are START, END,
            // TOP and BOTTOM. The column therefore covers exactly its anchor text view.
            ConstraintSet().apply {
                clone(this@ScrollPriceView)
                constrainWidth(scrollView.id, 0)
                constrainHeight(scrollView.id, 0)
                connect(scrollView.id, 6, anchorView.id, 6)
                connect(scrollView.id, 7, anchorView.id, 7)
                connect(scrollView.id, 3, anchorView.id, 3)
                connect(scrollView.id, 4, anchorView.id, 4)
                applyTo(this@ScrollPriceView)
            }

            scrollViews.add(scrollView)
            idx++
        }
    }

    /**
     * The first view is chained from the parent start, where id 0 is the parent, and each later
     * view from the previous view's end. Top and bottom are tied to the parent so the row sits
     * centred vertically.
     */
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
            tv.typeface = ResourcesCompat.getFont(context, R.font.asap_bold)
            tv.alpha = 0f
            tv.id = View.generateViewId()
            addView(tv)

            ConstraintSet().apply {
                clone(this@ScrollPriceView)
                if (idx == 0) {
                    connect(tv.id, 6, 0, 6)
                } else {
                    connect(tv.id, 6, lastId, 7)
                }
                connect(tv.id, 3, 0, 3)
                connect(tv.id, 4, 0, 4)
                applyTo(this@ScrollPriceView)
            }

            lastId = tv.id
            topViews.add(tv)
            idx++
        }
        // End links are added only after every view exists, because each one needs the next view's
        // id.
        constrainColumns()
    }

    /**
     * Links each view's end to the next view's start and the last to the parent end. Chain style 2
     * is packed, so the characters sit together in the centre of the row.
     */
    private fun constrainColumns() {
        ConstraintSet().apply {
            clone(this@ScrollPriceView)
            var i = 0
            while (i < topViews.size) {
                if (i == topViews.size - 1) {
                    connect(topViews[i].id, 7, 0, 7)
                } else {
                    connect(topViews[i].id, 7, topViews[i + 1].id, 6)
                }
                setHorizontalChainStyle(topViews[i].id, 2)
                i++
            }
            applyTo(this@ScrollPriceView)
        }
    }

    fun animateColumns() {
        var i = 0
        while (i < scrollViews.size) {
            val column = i
            // Column i starts after i*100 ms; for example, four columns start at 0, 100, 200 and
            // 300 ms.
            handler.postDelayed({ animateColumn(this, column) }, i * 100L)
            i++
        }
    }

    private fun animateColumn(self: ScrollPriceView, column: Int) {
        // Only columns with a digit at both ends scroll; a column holding a symbol stays still.
        if (self.isDigitChar(self.bottomChars[column]) && self.isDigitChar(self.topChars[column])) {
            val scroll = self.scrollViews.getOrNull(column)
            scroll?.startScroll(200f)
        }
        // Columns added as padding are collapsed once the scroll has started
        if (self.extraCount > 0 && column >= self.firstDigitIndex && column < self.firstDigitIndex + self.extraCount) {
            val scroll = self.scrollViews.getOrNull(column)
            scroll?.let { self.collapseWhenLaidOut(it) }

            val topScroll = self.topViews.getOrNull(column)
            topScroll?.let { self.collapseWhenLaidOut(it) }
        }
    }

    private fun collapseWhenLaidOut(view: View) {
        // Posting waits until the view has a measured width to animate from.
        view.post { startCollapse(view) }
    }

    private fun startCollapse(self: View) {
        val animator = ValueAnimator.ofInt(self.width, 0)
        animator.addUpdateListener { va -> applyCollapseFrame(self, va) }
        animator.duration = 300L
        // The width shrinks from its current value to 0 over 300 ms, after a 200 ms delay.
        animator.startDelay = 200L
        animator.start()
    }

    private fun applyCollapseFrame(self: View, va: ValueAnimator) {
        val width = va.animatedValue as Int
        // At 0 the view is set to GONE rather than given width 0, because width 0 in
        // ConstraintLayout params means match-constraint, not zero size.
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
        topChars.addAll(topPrice.toList())
        bottomChars.addAll(bottomPrice.toList())
        firstDigitIndex = indexOfFirstDigit(topChars)
        // For example, topPrice "$19.99" and bottomPrice "$9.99" give extraCount 1. bottomChars
        // then becomes "$09.99", so column 1 rolls from 1 to 0.
        extraCount = abs(topChars.size - bottomChars.size)
        if (topChars.size > bottomChars.size) {
            for (x in 0 until (topChars.size - bottomChars.size)) {
                // The first-digit index is recomputed on each pass, so every '0' lands together
                // just before the original digits.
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
        // Returns 0 when the list holds no digit, so padding then goes at the front.
        return 0
    }

    private fun isDigitChar(ch: Char?): Boolean {
        if (ch == null) return false
        return Character.isDigit(ch)
    }

    // Start digit, then random filler digits, then the end digit
    private fun buildDigitSequence(a: Char?, b: Char?): MutableList<String> {
        // An index missing on either side gives an empty item list.
        if (a == null || b == null) {
            return mutableListOf()
        }
        val seq = mutableListOf<String>()
        // If either end is not a digit, the column holds just that one character; for example, '.'
        // and '.' give ["."].
        if (!Character.isDigit(a)) {
            seq.add(a.toString())
            return seq
        }
        if (!Character.isDigit(b)) {
            seq.add(b.toString())
            return seq
        }
        val start = a.digitToInt()
        val end = b.digitToInt()
        seq.add(start.toString())
        // Yields six items: the start digit, four distinct random fillers that differ from the
        // start, then the end digit. For example, 1 to 0 could give ["1","7","3","5","2","0"]; the
        // end digit may repeat a filler.
        while (seq.size < 5) {
            val rand = Random.nextInt(0, 9).toString()
            if (!seq.contains(rand)) {
                seq.add(rand)
            }
        }
        seq.add(end.toString())
        return seq
    }

    private fun isRegionalPrice(): Boolean {
        val subType = AppPrefs.getSubType(context)
        // A stored subtype decides directly. Otherwise, with useRegionFlag set, a subtype is
        // stored and false is returned; without it, the remote channel value decides.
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
        // Must be set before isRegionalPrice, which reads it. padPriceLists must run only after
        // both prices are assigned.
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
        // Compares character counts; on a tie bottomPrice is used.
        return if (topPrice.length > bottomPrice.length) {
            topPrice
        } else {
            bottomPrice
        }
    }

    fun measureLongestPrice() {
        // Clears the layout, then adds a transparent, auto-sizing, single-line view with the
        // longer price. The view is pinned to all four parent edges with 10 dp of horizontal
        // padding.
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
        measurer.typeface = ResourcesCompat.getFont(context, R.font.asap_bold)
        measurer.alpha = 0f
        measurer.gravity = 4
        measurer.maxLines = 1
        val padding = ScreenUtils.dpToPx(context,10f)
        measurer.setPadding(padding, 0, padding, 0)
        measurer.id = View.generateViewId()
        ConstraintSet().apply {
            clone(this@ScrollPriceView)
            connect(measurer.id, 6, 0, 6)
            connect(measurer.id, 7, 0, 7)
            connect(measurer.id, 3, 0, 3)
            connect(measurer.id, 4, 0, 4)
            applyTo(this@ScrollPriceView)
        }
        TextViewCompat.setAutoSizeTextTypeWithDefaults(measurer, 1)
        addView(measurer)
        // Posting lets auto-size finish during layout before textSize is read.
        measurer.post { onPriceMeasured(this, measurer) }
    }

    init {
        // topChars and bottomChars are built only here, so later assignments to topPrice or
        // bottomPrice do not change the columns.
        loadPrices()
        onInitDone()
    }
}
