/*
 * Draws a scrollable ruler of ticks, horizontal or vertical, whose centre line marks the selected
 * value, and lets the user drag or fling it. Values and pixels are linked through currPointOffset,
 * the pixel distance of the selected value from minValue. Touch moves and Scroller steps add
 * scrollDelta to it, clamping keeps it inside the optional range, and snapToValue rounds it to the
 * nearest tick. perValue holds the value span of one major interval (subdivisions ticks), so one
 * tick is perValue / subdivisions. Listeners are told of changes through posted callbacks, and the
 * target bar and edge shadow are drawn over the ticks.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller
import app.common.StringDecoder
import app.common.StyleableIds
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class RulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Called from a posted runnable, so the value passed in is read when the callback runs, not
     * when the change happened.
     */
    interface OnValueChangeListener {
        fun onValueChanged(value: Float, byUser: Boolean)
    }

    interface ScaleValueFormatter {
        fun format(value: Float): String
    }

    /**
     * Used whenever no formatter is set. It rounds to the nearest whole number, so 2.5 prints 3
     * and 0.4 prints 0.
     */
    private inner class DefaultFormatter : ScaleValueFormatter {
        override fun format(value: Float): String = value.roundToInt().toString()
    }

    /**
     * Set once in init from orientation. Reading it before assignment would throw, so init sets it
     * before recalcLayout and the paint setup use it.
     */
    private var isHorizontal: Boolean by Delegates.notNull()

    private var scroller: Scroller = Scroller(context)
    private var velocityTracker: VelocityTracker = VelocityTracker.obtain()

    private var listener: OnValueChangeListener? = null

    private var formatter: ScaleValueFormatter? = null

    private var shadowDrawable: GradientDrawable? = null
    /**
     * Three colours for the edge gradient. Setting null removes the shadow drawable altogether.
     */
    private var shadowColors: IntArray? = intArrayOf(
        Color.parseColor(StringDecoder.decode("", "")), Color.parseColor(StringDecoder.decode("", "")),
        Color.parseColor(StringDecoder.decode("", ""))
    )

    /**
     * Value under the centre line. It sits on a tick after snapToValue, but setValue can leave it
     * between ticks.
     */
    private var selectedValue: Float = 100f

    private var minValue: Float = 0f

    private var maxValue: Float = 200f

    /**
     * Lower bound the user can scroll to, inside minValue..maxValue. clampOptionalRange may widen
     * it down to a whole number.
     */
    private var minOptionalValue: Float = minValue

    /**
     * Upper bound the user can scroll to. clampOptionalRange may widen it up to a whole number.
     */
    private var maxOptionalValue: Float = maxValue

    /**
     * Value span of one major interval, that is the per-tick step times subdivisions. With step 1
     * and 10 subdivisions it is 10.
     */
    private var perValue: Float by Delegates.notNull()

    /**
     * Pixel distance between neighbouring ticks. init adds strokeWidth to the attribute value.
     */
    private var tickSpacing: Float = 18f

    /**
     * Pixel distance from minValue's tick to the selected value. The drawing code places this
     * point at the view's centre.
     */
    private var currPointOffset = 0f

    private var subdivisions = 10

    private var minOptionalOffset: Float = 0f

    private var maxOptionalOffset: Float = 0f

    /**
     * A negative value means no target bar is drawn.
     */
    private var targetValue: Float = -1.0f

    /**
     * Last touch coordinate along the ruler axis, or the last Scroller position during a fling,
     * which starts at 0 because snapToValue resets it.
     */
    private var lastPos = 0

    /**
     * Pixel change taken by the next applyScrollDelta or snapToValue. A positive value moves
     * toward larger values.
     */
    private var scrollDelta = 0

    private var tickCount = 0

    private var minFlingVelocity: Int = 0

    private var textBaseline: Float = 0f

    /**
     * Index shift that makes major ticks fall on multiples of perValue even when minValue does
     * not; see recalcLayout.
     */
    private var startOffset: Int by Delegates.notNull()

    /**
     * Colour of the target bar, applied through targetPaint.
     */
    private var highlightColor: Int = Color.parseColor(StringDecoder.decode("", ""))

    // 刻度宽度(像素)
    private var strokeWidth: Float = 6f

    // 短刻度高度(像素)
    private var shortTickLength: Float = 48f

    // 中等刻度高度(像素)
    private var mediumTickLength: Float = 60f

    // 长刻度高度(像素)
    private var longTickLength: Float = 90f

    // 刻度颜色
    private var tickColor: Int = Color.GRAY

    // 主刻度颜色
    private var majorTickColor: Int = Color.GRAY

    // 刻度值颜色
    private var textColor: Int = Color.BLACK

    // 内填充,即刻度到值的距离
    private var textPadding: Float = 30f

    // 刻度值大小
    private var textSize: Float = 30f

    private var cornerRadius = 0f

    private var inverted = false

    private var orientation = 0

    private var fadeEnabled = false

    private var textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var tickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var targetPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // Attributes are read by index into StyleableIds.RulerView. perValue and subdivisions must
        // be set here before the layout setup below runs.
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, StyleableIds.RulerView)
        fadeEnabled = obtainStyledAttributes.getBoolean(0, this.fadeEnabled)
        inverted = obtainStyledAttributes.getBoolean(1, this.inverted)
        orientation = obtainStyledAttributes.getInteger(12, this.orientation)
        isHorizontal = this.orientation == 0
        cornerRadius = obtainStyledAttributes.getDimension(3, cornerRadius)
        strokeWidth = obtainStyledAttributes.getDimension(6, strokeWidth)
        tickSpacing = obtainStyledAttributes.getDimension(5, tickSpacing) + strokeWidth
        longTickLength = obtainStyledAttributes.getDimension(8, longTickLength)
        mediumTickLength = obtainStyledAttributes.getDimension(10, mediumTickLength)
        shortTickLength = obtainStyledAttributes.getDimension(4, shortTickLength)
        tickColor = obtainStyledAttributes.getColor(2, tickColor)
        majorTickColor = obtainStyledAttributes.getColor(7, majorTickColor)
        textSize = obtainStyledAttributes.getDimension(18, textSize)
        textColor = obtainStyledAttributes.getColor(16, textColor)
        textPadding = obtainStyledAttributes.getDimension(17, textPadding)
        selectedValue = obtainStyledAttributes.getFloat(15, selectedValue)
        minValue = obtainStyledAttributes.getFloat(11, minValue)
        maxValue = obtainStyledAttributes.getFloat(9, maxValue)
        maxOptionalValue = maxValue
        minOptionalValue = minValue
        subdivisions = obtainStyledAttributes.getInt(14, subdivisions)
        // The step attribute is per tick, so it is scaled up to a full major interval here.
        perValue = subdivisions * obtainStyledAttributes.getFloat(13, 1.0f)
        minFlingVelocity = ViewConfiguration.get(getContext()).scaledMinimumFlingVelocity
        obtainStyledAttributes.recycle()

        // ============== 初始化状态 ==============
        clampOptionalRange()
        // Must run after clampOptionalRange so the optional offsets use the widened bounds. It
        // also places currPointOffset from selectedValue.
        recalcLayout()
        // Sets the text alignment and measures textBaseline, which onMeasure and the label
        // positions rely on.
        applyPaintStyle()
        updateShadowDrawable()
    }

    fun getCurrPointOffset(): Float {
        return currPointOffset
    }

    fun getMaxValue(): Float {
        return maxValue
    }

    fun getMinValue(): Float {
        return minValue
    }

    fun getHighlightColor(): Int {
        return highlightColor
    }

    fun getShadowColors(): IntArray? {
        return shadowColors
    }

    fun getTargetValue(): Float {
        return targetValue
    }

    private fun updateTextBaseline() {
        val fontMetrics: Paint.FontMetrics = textPaint.getFontMetrics()
        // Half the font height minus its descent. Adding this to a y centre gives a baseline that
        // centres the text vertically.
        textBaseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
    }

    private fun recalcLayout() {
        // Example: minValue 0, maxValue 200, subdivisions 10 and perValue 10 give 2000 / 10 + 1 =
        // 201 ticks, one per unit step.
        tickCount = (((maxValue * subdivisions - minValue * subdivisions)) / perValue).toInt() + 1
        // Same conversion as valueToOffset. With tickSpacing 18, a minOptionalValue of 50 lies 50
        // / 10 * 18 * 10 = 900 px from minValue.
        minOptionalOffset = (minOptionalValue - minValue) / perValue * tickSpacing * subdivisions
        maxOptionalOffset = (maxOptionalValue - minValue) / perValue * tickSpacing * subdivisions
        // Example: minValue 45, subdivisions 10 and perValue 10 give 450 % 100 = 50, reduced to 5.
        // Index i = 5 (value 50) is then the first major tick.
        startOffset = ((minValue * subdivisions % (perValue * subdivisions)).toInt())
        if (startOffset >= subdivisions) {
            startOffset /= subdivisions
        }
        valueToOffset()
    }

    private fun drawShadow(canvas: Canvas) {
        shadowDrawable?.draw(canvas)
    }

    private fun valueToOffset() {
        // With the defaults, selectedValue 100 lies 100 / 10 * 18 * 10 = 1800 px from minValue.
        currPointOffset = (selectedValue - minValue) / perValue * tickSpacing * subdivisions
    }

    /**
     * Used for live drags and fling steps. It moves by scrollDelta, stops any fling at either
     * optional bound, and takes the nearest tick's value without moving the offset onto that tick.
     * Example: offset 1810 with spacing 18 rounds 100.56 to 101 ticks, which is value 101 with a
     * unit step.
     */
    private fun applyScrollDelta() {
        currPointOffset += scrollDelta
        if (currPointOffset >= maxOptionalOffset) {
            currPointOffset = maxOptionalOffset
            scrollDelta = 0
            scroller.forceFinished(true)
        } else if (currPointOffset <= minOptionalOffset) {
            currPointOffset = minOptionalOffset
            scrollDelta = 0
            scroller.forceFinished(true)
        }
        selectedValue = minValue + (currPointOffset / tickSpacing).roundToInt() * perValue / subdivisions
        notifyValueChanged(false)
        postInvalidate()
    }

    /**
     * Ends a drag or fling. It applies the pending delta, clamps, then rewrites currPointOffset to
     * the exact tick of the rounded value so the drawing lines up. Resetting lastPos to 0 prepares
     * for a fling started right after, which begins at Scroller position 0.
     */
    private fun snapToValue() {
        // 先应用一次位置更改，对齐刻度
        currPointOffset += scrollDelta
        when {
            currPointOffset <= minOptionalOffset -> currPointOffset = minOptionalOffset
            currPointOffset >= maxOptionalOffset -> currPointOffset = maxOptionalOffset
        }
        scrollDelta = 0
        lastPos = 0
        selectedValue =
            minValue + ((currPointOffset / tickSpacing).roundToInt() * perValue) / subdivisions
        currPointOffset = subdivisions * (selectedValue - minValue) / perValue * tickSpacing
        notifyValueChanged(false)
        postInvalidate()
    }

    private fun startFling() {
        // Velocity is in pixels per 500 ms. The fling starts at 0 with unbounded limits on the
        // active axis, and computeScroll turns its positions into deltas.
        velocityTracker.computeCurrentVelocity(500)
        if (isHorizontal) {
            val xVelocity = velocityTracker.getXVelocity()
            if (Math.abs(xVelocity) > minFlingVelocity) {
                scroller.fling(0, 0, xVelocity.toInt(), 0, Int.MIN_VALUE, Int.MAX_VALUE, 0, 0)
            }
        } else {
            val yVelocity = velocityTracker.getYVelocity()
            if (Math.abs(yVelocity) > minFlingVelocity) {
                scroller.fling(0, 0, 0, yVelocity.toInt(), 0, 0, Int.MIN_VALUE, Int.MAX_VALUE)
            }
        }
    }

    private fun clampOptionalRange() {
        // Applies only when one tick step is a whole number. The bounds are then widened outward
        // to integers, so 45.5..180.2 becomes 45..181.
        if (perValue / subdivisions % 1.0f == 0.0f) {
            if (minOptionalValue % 1.0f != 0.0f) {
                minOptionalValue = Math.floor(minOptionalValue.toDouble()).toFloat()
            }
            if (maxOptionalValue % 1.0f != 0.0f) {
                maxOptionalValue = Math.ceil(maxOptionalValue.toDouble()).toFloat()
            }
        }
    }

    private fun applyPaintStyle() {
        textPaint.setTextSize(textSize)
        textPaint.setColor(textColor)
        tickPaint.setStrokeWidth(strokeWidth)
        targetPaint.setColor(highlightColor)
        // Vertical labels are aligned away from the ticks: left-aligned when the ticks grow from
        // the left edge, right-aligned when they grow from the right.
        if (isHorizontal) {
            textPaint.setTextAlign(Paint.Align.CENTER)
        } else if (inverted) {
            textPaint.setTextAlign(Paint.Align.LEFT)
        } else {
            textPaint.setTextAlign(Paint.Align.RIGHT)
        }
        updateTextBaseline()
    }

    private fun updateShadowDrawable() {
        // The gradient runs along the ruler axis. Its bounds come from onSizeChanged.
        shadowDrawable = if (shadowColors == null) {
            null
        } else {
            GradientDrawable(
                if (isHorizontal) GradientDrawable.Orientation.LEFT_RIGHT else GradientDrawable.Orientation.TOP_BOTTOM,
                shadowColors!!
            )
        }
    }

    private fun notifyValueChanged(byUser: Boolean) {
        // The lambda reads selectedValue when the posted runnable runs, so two quick calls can
        // both report the later value.
        listener?.let { this.post { it.onValueChanged(selectedValue, byUser) } }
    }

    /**
     * The perValue argument is the step per tick and is stored multiplied by subdivisions. The
     * selected value is clamped to the optional range only after that range is widened. Listeners
     * get a posted byUser=true call and then, through snapToValue, a false one.
     */
    fun setRange(
        selectedValue: Float,
        minValue: Float,
        maxValue: Float,
        perValue: Float = 1.0f,
        subdivisions: Int = 10,
        minOptionalValue: Float = minValue,
        maxOptionalValue: Float = maxValue
    ) {
        // A running fling would keep adding pixel deltas that were computed for the old scale.
        if (!scroller.isFinished) {
            scroller.forceFinished(true)
        }
        this.maxValue = maxValue
        this.minValue = minValue
        this.minOptionalValue = minOptionalValue
        this.maxOptionalValue = maxOptionalValue
        this.perValue = perValue * subdivisions
        this.subdivisions = subdivisions
        clampOptionalRange()
        this.selectedValue = when {
            selectedValue < this.minOptionalValue -> this.minOptionalValue
            selectedValue > this.maxOptionalValue -> this.maxOptionalValue
            else -> selectedValue
        }
        recalcLayout()
        notifyValueChanged(true)
        invalidate()
        // Aligns the offset to a tick. selectedValue changes if it lay between ticks.
        snapToValue()
    }

    /**
     * Each frame turns the Scroller position into a delta from lastPos. The vertical axis negates
     * the position so its delta matches a vertical drag (y - lastPos). Reaching the final position
     * snaps instead of moving, and the postInvalidate in applyScrollDelta keeps frames coming
     * until then.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            if (isHorizontal) {
                val currX: Int = scroller.getCurrX()
                if (scroller.getCurrX() == scroller.getFinalX()) {
                    snapToValue()
                    return
                }
                scrollDelta = lastPos - currX
                applyScrollDelta()
                lastPos = currX
                return
            }
            val currY: Int = scroller.getCurrY()
            if (scroller.getCurrY() == scroller.getFinalY()) {
                snapToValue()
                return
            }
            scrollDelta = lastPos - -currY
            applyScrollDelta()
            lastPos = -currY
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isHorizontal) {
            drawHorizontalTicks(canvas)
        } else {
            drawVerticalTicks(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = View.MeasureSpec.getMode(widthMeasureSpec)
        val mode2 = View.MeasureSpec.getMode(heightMeasureSpec)
        // 1073741824 is MeasureSpec.EXACTLY. Any other mode sizes the cross axis from the long
        // tick length, the padding, and either the label height or the width of maxValue's text.
        setMeasuredDimension(
            if (!isHorizontal && mode != 1073741824) ceil(longTickLength + textPadding + textPaint.measureText(
                maxValue.toString()
            )).toInt() else View.MeasureSpec.getSize(widthMeasureSpec),
            if (isHorizontal && mode2 != 1073741824) ceil(longTickLength + textPadding + (2 * textBaseline)).toInt() else View.MeasureSpec.getSize(
                heightMeasureSpec
            )
        )
    }

    override fun onSizeChanged(i: Int, i2: Int, i3: Int, i4: Int) {
        super.onSizeChanged(i, i2, i3, i4)
        // The shadow covers the whole view.
        shadowDrawable?.setBounds(0, 0, i, i2)
    }

    /**
     * Tracks one coordinate along the ruler axis. Horizontal drags use lastPos - y, so dragging
     * left raises the value; vertical drags use y - lastPos, so dragging down raises it. UP and
     * CANCEL return before lastPos is updated, which leaves the 0 set by snapToValue as the
     * fling's start. For that reason snapping must come before startFling.
     */
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        val y = if (isHorizontal) motionEvent.x.toInt() else motionEvent.y.toInt()
        velocityTracker.addMovement(motionEvent)
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                scroller.forceFinished(true)
                lastPos = y
                scrollDelta = 0
            }
            MotionEvent.ACTION_UP -> {
                snapToValue()
                startFling()
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                scrollDelta = if (isHorizontal) lastPos - y else y - lastPos
                applyScrollDelta()
            }
            MotionEvent.ACTION_CANCEL -> {
                snapToValue()
                startFling()
                return false
            }
        }
        lastPos = y
        return true
    }

    private fun drawHorizontalTicks(canvas: Canvas) {
        var alpha: Int
        // Horizontal centre despite the name; the selected point is drawn here.
        val cy = (this.width / 2).toFloat()
        for (i in 0 until tickCount) {
            // Tick i sits i spacings right of minValue's tick, shifted so the selected offset
            // lands on cy.
            val offset: Float = cy - currPointOffset + i * tickSpacing
            if (offset < 0 || offset > width) {
                continue
            }
            val tickLength: Float
            // With 10 subdivisions, every 10th index (after startOffset) is major and every 5th is
            // medium. subdivisions / 2 uses integer division.
            if ((startOffset + i) % subdivisions == 0) {
                tickPaint.setColor(majorTickColor)
                tickLength = longTickLength
            } else if ((startOffset + i) % (subdivisions / 2) == 0) {
                tickPaint.setColor(tickColor)
                tickLength = mediumTickLength
            } else {
                tickPaint.setColor(tickColor)
                tickLength = shortTickLength
            }
            if (fadeEnabled) {
                // Quadratic fade by distance from the centre: 255 at the centre, 63 halfway out, 0
                // at the edge.
                val f2 = 1.0f - (Math.abs(offset - cy) / cy)
                alpha = (255 * f2 * f2).toInt()
                tickPaint.setAlpha(alpha)
            } else {
                // alpha is applied to the paints only when fading is on.
                alpha = 0
            }
            // Inverted ticks hang from the top edge; otherwise they rise from the bottom.
            if (inverted) {
                val left = offset - strokeWidth / 2
                val top = tickLength
                val right = offset + strokeWidth / 2
                val bottom = 0f
                canvas.drawRoundRect(
                    left, top, right, bottom,
                    cornerRadius,
                    cornerRadius,
                    tickPaint
                )
            } else {
                val left = offset - strokeWidth / 2
                val top = height - tickLength
                val right = offset + strokeWidth / 2
                val bottom = height.toFloat()
                canvas.drawRoundRect(
                    left, top, right, bottom,
                    cornerRadius,
                    cornerRadius,
                    tickPaint
                )
            }
            if ((startOffset + i) % subdivisions == 0) {
                // Label value of a major tick. For example, minValue 0, perValue 10, subdivisions
                // 10 and i 20 give 20.
                val g = minValue + (i * perValue) / subdivisions
                val every =
                    getFormatter().format(g)
                if (fadeEnabled) {
                    textPaint.setAlpha(alpha)
                }
                // Labels sit textPadding past the tick end, below it when inverted and above it
                // otherwise.
                if (inverted) {
                    canvas.drawText(
                        every,
                        offset,
                        tickLength + textPadding + 2 * textBaseline,
                        textPaint
                    )
                } else {
                    canvas.drawText(
                        every,
                        offset,
                        (height - tickLength) - textPadding,
                        textPaint
                    )
                }
            }
        }
        // Only horizontal mode draws the target bar. It spans from the centre to the target's
        // position across the bottom long-tick band.
        if (targetValue >= 0.0f) {
            // Unrounded current value, so the bar follows a drag smoothly.
            val f3 =
                minValue + (currPointOffset / tickSpacing) * perValue / subdivisions
            if (targetValue != f3) {
                // Example with perValue 10 and spacing 18: current 100 and target 90 give cy - 10
                // * 10 / 10 * 18 = cy - 180, ten ticks to the left.
                var f4: Float = cy - (f3 - targetValue) * 10 / perValue * tickSpacing
                canvas.drawRect(
                    Math.min(cy, f4),
                    height - longTickLength,
                    Math.max(cy, f4),
                    height.toFloat(),
                    targetPaint
                )
            }
        }
        // Drawn last so the gradient lies over the ticks and labels.
        drawShadow(canvas)
    }

    private fun drawVerticalTicks(canvas: Canvas) {
        var alpha: Int
        val cy = (this.height / 2).toFloat()
        for (i in 0 until tickCount) {
            // Values grow upward: larger indices sit higher, and increasing currPointOffset moves
            // the ruler down.
            val offset: Float = cy + currPointOffset - i * tickSpacing
            if (offset < 0 || offset > height) {
                continue
            }
            val tickLength: Float
            if ((startOffset + i) % subdivisions == 0) {
                tickPaint.setColor(majorTickColor)
                tickLength = longTickLength
            } else if ((startOffset + i) % (subdivisions / 2) == 0) {
                tickPaint.setColor(tickColor)
                tickLength = mediumTickLength
            } else {
                tickPaint.setColor(tickColor)
                tickLength = shortTickLength
            }
            if (fadeEnabled) {
                val f2 = 1.0f - (Math.abs(offset - cy) / cy)
                alpha = (255 * f2 * f2).toInt()
                tickPaint.setAlpha(alpha)
            } else {
                alpha = 0
            }

            // Inverted ticks grow from the left edge, otherwise from the right, with labels on the
            // inner side.
            if (inverted) {
                val left = 0f
                val top = offset - strokeWidth / 2
                val right = tickLength
                val bottom = offset + strokeWidth / 2
                canvas.drawRoundRect(
                    left, top, right, bottom,
                    cornerRadius,
                    cornerRadius,
                    tickPaint
                )
            } else {
                val left = width - tickLength
                val top = offset - strokeWidth / 2
                val right = width.toFloat()
                val bottom = offset + strokeWidth / 2
                canvas.drawRoundRect(
                    left, top, right, bottom,
                    cornerRadius,
                    cornerRadius,
                    tickPaint
                )
            }
            if ((startOffset + i) % subdivisions == 0) {
                val every =
                    getFormatter().format(minValue + (i * perValue) / subdivisions)
                if (fadeEnabled) {
                    textPaint.setAlpha(alpha)
                }
                if (inverted) {
                    canvas.drawText(every, tickLength + textPadding, offset + textBaseline, textPaint)
                } else {
                    canvas.drawText(
                        every,
                        (width - tickLength) - textPadding,
                        offset + textBaseline,
                        textPaint
                    )
                }
            }
        }
        drawShadow(canvas)
    }

    private fun getFormatter(): ScaleValueFormatter {
        // Creates a new DefaultFormatter on each call when no formatter is set.
        return formatter ?: DefaultFormatter()
    }

    // ============== 以下是对外API ==============
    fun getMaxOptionalOffset(): Float {
        return maxOptionalOffset
    }

    fun getMinOptionalOffset(): Float {
        return minOptionalOffset
    }

    fun getSelectedValue(): Float {
        return selectedValue
    }

    fun setHighlightColor(highlightColor: Int) {
        this.highlightColor = highlightColor
        targetPaint.setColor(highlightColor)
        invalidate()
    }

    fun setOnValueChangeListener(listener: OnValueChangeListener?) {
        this.listener = listener
    }

    fun setScaleValueFormatter(formatter: ScaleValueFormatter) {
        // Takes effect on the next draw, since nothing is invalidated here.
        this.formatter = formatter
    }

    fun setShadowColors(shadowColors: IntArray?) {
        this.shadowColors = shadowColors
        updateShadowDrawable()
    }

    fun setTargetValue(f: Float) {
        // No redraw is requested, so the bar changes on the next draw.
        targetValue = f
    }

    fun setTextTypeFace(type: Typeface) {
        // The baseline depends on font metrics, so it is measured again for the new typeface.
        textPaint.setTypeface(type)
        updateTextBaseline()
        invalidate()
    }

    /**
     * Clamps to minValue..maxValue, not to the optional range. The offset is left wherever the
     * value falls, even between ticks.
     */
    fun setValue(value: Float) {
        selectedValue = when {
            value < minValue -> minValue
            value > maxValue -> maxValue
            else -> value
        }
        if (!scroller.isFinished) {
            scroller.forceFinished(true)
        }
        valueToOffset()
        notifyValueChanged(false)
        postInvalidate()
    }

    /**
     * Works like setValue, then snaps. The offset is clamped to the optional range and rounded to
     * a tick, and listeners receive two posted callbacks.
     */
    fun setValue2(value: Float) {
        selectedValue = when {
            value < minValue -> minValue
            value > maxValue -> maxValue
            else -> value
        }
        if (!scroller.isFinished) {
            scroller.forceFinished(true)
        }
        valueToOffset()
        snapToValue()
        notifyValueChanged(false)
        postInvalidate()
    }

    companion object
}
