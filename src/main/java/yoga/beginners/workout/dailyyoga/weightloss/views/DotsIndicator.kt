/*
 * Draws page dots for a ViewPager: the current dot is a wide pill that narrows while the next one
 * widens as positionOffset grows. In init, styled attributes set the sizes and colors.
 * setViewPager then sets dotCount and totalWidth, requests layout and registers a page-change
 * listener. onDraw walks the dots with a running x offset, reusing one lazily built Paint and
 * changing only its color.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils
import androidx.viewpager.widget.ViewPager
import app.common.StyleableIds
import yoga.beginners.workout.dailyyoga.weightloss.R

class DotsIndicator(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {

    private var dotSize = 0
    private var dotSpacing = 0
    private var selectedDotWidth = 0
    private var useColorBlend = false
    private var totalWidth = 0
    private var dotCount = 0
    /**
     * onDraw widens this dot and treats positionOffset as the 0 to 1 fraction of the move toward
     * the next one.
     */
    var selectedPosition = 0
    var positionOffset = 0f

    /**
     * The Paint is built on the first draw and shared by every dot; each draw step sets only its
     * color.
     */
    private val dotSelectPaintLazy = lazy { createDotPaint() }
    private val dotSelectPaint by dotSelectPaintLazy

    private var normalColor = 0x4D8A98A8

    private var selectedColor = 0xCC8A98A8.toInt()

    /**
     * At 1, blendARGB returns selectedColor, so with useColorBlend on, passed dots and the
     * selected dot for its whole swipe use selectedColor.
     */
    private val blendRatio = 1f

    private var pageCount = 1

    private val pageChangeListener = DotsPageChangeListener(this)
    private val dataObserver = DotsIndicatorObserver(this)

    init {
        readAttributes(attributeSet)
    }


    private fun createDotPaint(): Paint {
        return Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
        }
    }


    /**
     * Without an attributeSet nothing is read, so dotSize, dotSpacing and selectedDotWidth stay 0.
     */
    private fun readAttributes(attributeSet: AttributeSet?) {
        attributeSet?.let {
            val attributes =
                context.obtainStyledAttributes(attributeSet, StyleableIds.dotsIndicatorAttrs)

            selectedColor = attributes.getColor(
                7,
                selectedColor
            )
            normalColor = attributes.getColor(0, normalColor)
            useColorBlend =
                attributes.getBoolean(5, useColorBlend)
            dotSize = attributes.getDimensionPixelSize(
                2,
                resources.getDimension(R.dimen.dp_5).toInt()
            )
            dotSpacing = attributes.getDimensionPixelSize(
                3,
                resources.getDimension(R.dimen.dp_5).toInt()
            )
            // The float is a multiplier on dotSize: the default 2.4 turns a 10 px dot into a 24 px
            // pill.
            selectedDotWidth = (attributes.getFloat(
                4,
                2.4f
            ) * dotSize).toInt()
            attributes.recycle()
        }
    }

    /**
     * Draws the selected dot stretched by the page offset, the next dot widening as it
     * takes over, and the remaining dots as circles.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var indent = 0
        var index = 0
        while (index < dotCount) {
            if (index == selectedPosition) {
                dotSelectPaint.color =
                    ColorUtils.blendARGB(
                        if (useColorBlend) ColorUtils.blendARGB(
                            normalColor,
                            selectedColor,
                            blendRatio
                        ) else normalColor,
                        selectedColor,
                        1 - positionOffset
                    )
                // The width narrows as the offset grows: dotSize 10, selectedDotWidth 24 and
                // offset 0.25 give 10 + 14 × 0.75 = 20.5.
                val dotWidth =
                    dotSize + (selectedDotWidth - dotSize) * (1 - positionOffset)
                val xPos = indent.toFloat()
                canvas.drawRoundRect(
                    xPos,
                    0f,
                    xPos + dotWidth,
                    height.toFloat(),
                    dotSize / 2f,
                    dotSize / 2f,
                    dotSelectPaint
                )

                // The x offset advances by the truncated width, so a width of 20.5 adds 20 plus
                // dotSpacing.
                indent += dotWidth.toInt() + dotSpacing
                // Below this threshold the loop draws the next dot as a plain circle.
                if (positionOffset > 0.01f) {
                    // the next dot is drawn here, so it is skipped in the loop
                    index++
                    dotSelectPaint.color = ColorUtils.blendARGB(
                        normalColor,
                        selectedColor,
                        positionOffset
                    )
                    // At offset 0.25 this width is 13.5, so the pair still totals dotSize plus
                    // selectedDotWidth, here 34.
                    val nextDotWidth =
                        dotSize + (selectedDotWidth - dotSize) * positionOffset
                    val nextXPos = indent.toFloat()
                    canvas.drawRoundRect(
                        nextXPos,
                        0f,
                        nextXPos + nextDotWidth,
                        height.toFloat(),
                        dotSize / 2f,
                        dotSize / 2f,
                        dotSelectPaint
                    )
                    indent += nextDotWidth.toInt() + dotSpacing
                }
            } else {
                // Only dots before the selection get the blend, and only when useColorBlend is
                // set.
                if (useColorBlend && index < selectedPosition) {
                    dotSelectPaint.color = ColorUtils.blendARGB(
                        normalColor,
                        selectedColor,
                        blendRatio
                    )
                } else {
                    dotSelectPaint.color = normalColor
                }
                val xPosStart = indent.toFloat()
                canvas.drawOval(
                    xPosStart,
                    0f,
                    indent.toFloat() + dotSize, height.toFloat(),
                    dotSelectPaint
                )
                indent += dotSize + dotSpacing
            }
            index++
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Builds specs from totalWidth and dotSize with the parent's modes, ignoring the sizes the
        // parent offers.
        val width = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.getMode(widthMeasureSpec))
        val height = MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.getMode(heightMeasureSpec))

        setMeasuredDimension(width, height)
    }


    /**
     * postInvalidate lets the redraw be requested from any thread.
     */
    fun setSelectPostion(position: Int) {
         selectedPosition = position % pageCount
         positionOffset = 0f
        postInvalidate()
    }

    fun setViewPager(viewPager: ViewPager) {
        val adapter = viewPager.adapter
        dotCount = adapter?.count ?: 0
        selectedPosition = viewPager.currentItem
        // Reserves room for one pill plus normal dots: 4 dots of 10 px with spacing 10 and a 24 px
        // pill give 3 × 20 + 24 = 84.
        totalWidth = (dotCount - 1) * (dotSize + dotSpacing) + selectedDotWidth
        requestLayout()
        // Removing the listener first stops a repeated call from registering it twice.
        viewPager.removeOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

}
