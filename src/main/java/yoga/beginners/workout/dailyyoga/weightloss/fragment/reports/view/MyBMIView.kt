/*
 * Draws a horizontal BMI scale: six gradient-filled, rounded colour bars with small gaps between
 * them, threshold labels beneath, and, when a BMI is set, a category line with a coloured dot and
 * a bubble marker above the bar at the value's position. Setting BMIValue formats the text, picks
 * the segment index and requests a new layout. onMeasure then computes bar x-ranges from the width
 * and the total height from paint metrics. onDraw runs bars, labels, category and marker in that
 * order, and they share one vertical cursor, cursorY. Colours and text sizes fall back to
 * density-based defaults the first time they are read.
 */
package yoga.beginners.workout.dailyyoga.weightloss.fragment.reports.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import app.common.StyleableIds
import palette.BmiPalette
import java.math.BigDecimal
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * Height is computed from content. Width is taken from the measured width, and the bars are laid
 * out across all of it.
 */
class MyBMIView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

    // 字体资源id
    var textFontId = -1

    // 计算宽度
    private var viewWidth = 0

    // x坐标大小
    var xCoordinateSize: Float = 0.toFloat()
        get() {
            // The default follows screen density: at density 2.0 it is 10 × 2 = 20 px, and at 3.0
            // it is 12 × 3 = 36 px. Any value set to 0 is recomputed on the next read.
            if (field == 0f)
                field = if (density <= 2.125) 10 * density else 12 * density
            return field
        }

    // x坐标颜色
    var xCoordinateColor: String? = ""
        get() {
            // An unset or empty colour is replaced on read. The result must be a string
            // Color.parseColor accepts, because prepareLayout parses it.
            if (field == null || field == "")
                field = StringDecoder.decode("", "")
            return field
        }

    // 标尺的高度
    var rulerOffsetHeight: Float = 0.toFloat()
        get() {
            if (field == 0f)
                field = 2 * density
            return field
        }
    // 标尺上bmi的大小
    var rulerValueTextSize: Float = 0.toFloat()
        get() {
            if (field == 0f)
                field = 16 * density
            return field
        }

    // 标尺的宽度
    private var rulerWidth: Float = 0.toFloat()
        get() {
            if (field == 0f)
                field = 4 * density
            return field
        }

    // 标尺上bmi颜色
    var rulerColor: String? = ""
        get() {
            if (field == null || field == "")
                field = StringDecoder.decode("", "")
            return field
        }

    // 精确到小数点第几位
    var bmiValueAccuracy = 1

    // 标尺上的单位字符大小
    var unitTextSize = 0f
        get() {
            if (field == 0f)
                field = 16 * density
            return field
        }

    // 标尺上的单位字符颜色
    var unitTextColor: String? = ""
        get() {
            if (field == null || field == "")
                field = StringDecoder.decode("", "")
            return field
        }

    // 背景颜色
    var viewBackGroundColor: String? = ""
        get() {
            if (field == null || field == "")
                field = StringDecoder.decode("", "")
            return field
        }

    // 格式化后的bmi字符
    private var bmiText = StringDecoder.decode("", "")

    // bmi 值
    var BMIValue = 0f
        set(value) {
            // bmiText is formatted from bmiValueAccuracy as it stands at this moment, so the
            // accuracy must be set before the value. Changing it later does not reformat the text.
            field = value
            // 格式化输出字符
            val bigDecimal = BigDecimal(value.toDouble())
            // HALF_UP rounds the exact double of the float: 22.46f with accuracy 1 becomes "22.5".
            bmiText = bigDecimal.setScale(bmiValueAccuracy, BigDecimal.ROUND_HALF_UP).toString()
            // 获取满足条件的位置
            segmentIndex = when {
                // Values map onto the threshold list 15, 16, 18.5, 25, 30, 35, 40. For example, 22
                // fails the < 16 and < 18.5 checks and passes < 25, giving segment 2. Anything
                // below 16 falls in segment 0 and anything from 35 up in segment 5.
                value < bmiThresholds[1] -> 0
                value < bmiThresholds[2] -> 1
                value < bmiThresholds[3] -> 2
                value < bmiThresholds[4] -> 3
                value < bmiThresholds[5] -> 4
                else -> 5
            }
            // A relayout is needed because the measured height grows by the category-text block
            // once the value is above 0.
            requestLayout()
            postInvalidate()
        }

    // BMI状态文字大小
    var stateTextSize = 0f

    // 所画的分段数
    private val segmentCount = 6

    // 每段的位置坐标
    private val xPositions = FloatArray(segmentCount * 2)

    // 每段色块的高度
    private var colorRectHeight = 0f
    /**
     * This is a dimension resource id, not a pixel value. computeBarPositions resolves it to
     * pixels on each measure.
     */
    var colorRectHeightDp = R.dimen.dp_14

    // 空格占总宽度的比例
    var blankPercent = 0.009f

    // 各段渐变颜色
    private val colorsLazy by lazy {
        // drawColorBars reads entries up to index 11 (two gradient ends per segment), so the
        // palette must supply at least twelve colours.
        BmiPalette.colorsFor(this)
    }
    private val colors get() = colorsLazy

    private val rulerPaintLazy by lazy {
        Paint()
    }
    private val rulerPaint get() = rulerPaintLazy

    private val bgPaintLazy by lazy {
        Paint()
    }
    private val bgPaint get() = bgPaintLazy

    private val circlePaintLazy by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val circlePaint get() = circlePaintLazy

    private val xPaintLazy by lazy {
        Paint()
    }
    private val xPaint get() = xPaintLazy

    private val renderPaintLazy by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val renderPaint get() = renderPaintLazy

    private val markerPaintLazy by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val markerPaint get() = markerPaintLazy

    private val unitPaintLazy by lazy {
        Paint()
    }
    private val unitPaint get() = unitPaintLazy

    private val statePaintLazy by lazy {
        Paint()
    }
    private val statePaint get() = statePaintLazy

    // 阈值
    private val bmiThresholds = floatArrayOf(15F, 16F, 18.5F, 25F, 30F, 35F, 40F)

    // x坐标值
    private val xLabels = arrayOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    )

    // bmi状态的数组
    private val stateLabels = arrayOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    )

    // 要显示的bmi状态
    private var severeUnderweightLabel = StringDecoder.decode("", "")
    /**
     * The severe-underweight and severe-obese labels replace the per-segment label when the value
     * lies outside the 15 to 40 range.
     */
    private var severeObeseLabel = StringDecoder.decode("", "")

    // 状态索引
    private var segmentIndex = 0

    // 当前绘制的Y坐标
    private var cursorY = 0f

    // Y的开始坐标
    private var startY = 0f

    // 条形图区域坐标
    private var barTopY = 0f

    /**
     * Resolved lazily, so the size getters above can use it from the first read after
     * construction.
     */
    val density: Float by lazy {
        context.resources.displayMetrics.density
    }
    private var contentHeight = 0f

    // 空隙的宽度
    private var gap = 0f

    init {
        stateTextSize = context.resources.getDimension(R.dimen.sp_16)
        val typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.bmiViewAttrs)
        // Styleable index 1 holds the font resource and index 0 the decimal accuracy. A font id of
        // -1 means no custom font is applied.
        textFontId = typedArray.getResourceId(1, -1)
        bmiValueAccuracy = typedArray.getInt(0, 1)
        typedArray.recycle()
        // 初始化索引对应的bmi状态字符串
        severeUnderweightLabel = context.getString(R.string.bmi_very_severely_underweight)
        stateLabels[0] = context.getString(R.string.bmi_severely_underweight)
        stateLabels[1] = context.getString(R.string.bmi_underweight)
        stateLabels[2] = context.getString(R.string.bmi_healthy_weight)
        stateLabels[3] = context.getString(R.string.bmi_overweight)
        stateLabels[4] = context.getString(R.string.bmi_moderately_obese)
        stateLabels[5] = context.getString(R.string.bmi_severely_obese)
        severeObeseLabel = context.getString(R.string.bmi_very_severely_obese)
    }

    /**
     * The 0.5 offset is added but the result is not truncated, so callers get a fractional pixel
     * value.
     */
    fun dpToPx(dp: Float): Float {
        return dp * density + 0.5f
    }

    fun getDimensionPx(dimensionId: Int): Float {
        return context.resources.getDimension(dimensionId)
    }

    /**
     * 计算每个组件的宽度，色块的间隙
     */
    private fun computeBarPositions() {
        // The proportions are 2, 3, 7, 5, 5 and 5 parts out of 27, so they sum to 1.
        val widthProportions = floatArrayOf(
            0.074074075f,    // severeUnder
            0.11111111f,   // underweight
            0.25925925f,   // healthy
            0.18518518f, 0.18518518f, 0.18518518f // overweight, moderateObese, severeObese
        )
        // 按比例分配宽度，同时减去 5 个空隙的宽度
        val scale = 1f - blankPercent * 5
        // Example at a width of 1000 and a blankPercent of 0.009: scale is 0.955, and the widths
        // are about 70.7, 106.1, 247.6 and three of 176.9. With five gaps of 9 the layout fills
        // exactly 1000.
        val widths = FloatArray(widthProportions.size) { i ->
            viewWidth * (scale * widthProportions[i])
        }
        // 高度
        colorRectHeight = getDimensionPx(colorRectHeightDp)
        gap = viewWidth * blankPercent
        var x = 0f
        // xPositions stores start/end pairs: bar i spans xPositions[2i] to xPositions[2i+1]. The
        // next bar starts one gap after that end, and xPositions[11] is the right edge of the last
        // bar.
        for (i in widths.indices) {
            xPositions[i * 2    ] = x
            xPositions[i * 2 + 1] = x + widths[i]
            x += widths[i] + gap
        }
    }

    /**
     * 测量组件的显示高度
     */
    private fun prepareLayout() {
        // 点位
        cursorY = 0f
        // Paint metrics are configured here, before the height sums below call descent and
        // fontSpacing.
        unitPaint.apply {
            isAntiAlias = true
            color = Color.parseColor(unitTextColor)
            textSize = unitTextSize
        }
        xPaint.apply {
            isAntiAlias = true
            color = Color.parseColor(xCoordinateColor)
            textSize = xCoordinateSize
            if (textFontId > 0)
                typeface = ResourcesCompat.getFont(context, textFontId)
        }
        statePaint.apply {
            isAntiAlias = true
            textSize = stateTextSize
            if (textFontId > 0)
                // The category text switches to the semi-bold font only when a custom font id was
                // given through attributes.
                typeface = ResourcesCompat.getFont(context, R.font.asap_semi_bold)
        }
        rulerPaint.apply {
            isAntiAlias = true
            typeface = Typeface.DEFAULT_BOLD
            color = Color.parseColor(rulerColor)
            textSize = rulerValueTextSize
        }
        // 开始位置
        contentHeight = getDimensionPx(R.dimen.dp_31)
        val yUnit = contentHeight + unitPaint.descent()
        // 测量条形图绘高度
        contentHeight += colorRectHeight
        contentHeight += getDimensionPx(R.dimen.dp_8)
        contentHeight += xPaint.fontSpacing
        // 测量底部文字高度
        if (BMIValue > 0) {
            // The category row is added only for a positive value, which matches onDraw drawing
            // that row only then.
            contentHeight += xPaint.descent() + statePaint.fontSpacing + statePaint.descent() + getDimensionPx(R.dimen.dp_21)
        }
        // 测量标尺高度
        val yRuler = rulerOffsetHeight + rulerPaint.descent() + rulerPaint.fontSpacing - rulerPaint.descent()
        if (yRuler > yUnit) {
            contentHeight += yRuler - yUnit
            // startY records the extra top offset, and onDraw resets cursorY to it before drawing.
            cursorY = yRuler - yUnit
        }
        startY = cursorY
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Falls back to the current width if measurement gave 0. With both at 0 every bar has zero
        // width.
        viewWidth = measuredWidth
        if (viewWidth == 0) viewWidth = width
        computeBarPositions()
        prepareLayout()
        // heightMeasureSpec is not consulted for the final height. The +1 covers the fraction lost
        // when toInt truncates the float height.
        setMeasuredDimension(viewWidth, contentHeight.toInt() + 1)
    }

    /**
     * 绘制标尺上的字符
     */
    private fun drawMarker(canvas: Canvas) {
        // The marker is drawn from the very top of the view, independent of where the earlier
        // drawing steps left the cursor.
        cursorY = 0f
        markerPaint.apply {
            style = Paint.Style.FILL_AND_STROKE
            isDither = true
            textSize = context.resources.getDimension(R.dimen.sp_14)
            typeface = ResourcesCompat.getFont(context, R.font.asap_bold)
            color = Color.parseColor(StringDecoder.decode("", ""))
        }
        // 说明文字位置
        val cx: Float
        // 计算出文字对应的位置
        val position: Int // -1: left marker, 1: right marker, 0: normal
        when {
            // Below 15 the marker pins to the left edge, and above 40 to the right edge, each with
            // its own bubble shape.
            BMIValue < bmiThresholds[0] -> {
                cx = 0f
                position = -1
            }
            BMIValue > bmiThresholds[bmiThresholds.size - 1] -> {
                cx = viewWidth.toFloat()
                position = 1
            }
            else -> {
                // Interpolates inside the current segment's bar. For 22 in segment 2 (18.5 to 25)
                // the fraction is 3.5 / 6.5 ≈ 0.54 of that bar's width. Exactly 15 gives the bar's
                // left end, and exactly 40 the last bar's right end.
                val s = bmiThresholds[segmentIndex]; val e = bmiThresholds[segmentIndex + 1]
                val fracIdx = segmentIndex
                cx = xPositions[2 * fracIdx] +
                        ((BMIValue - s) / (e - s)) * (xPositions[2 * fracIdx + 1] - xPositions[2 * fracIdx])
                position = 0
            }
        }
        val radius = getDimensionPx(R.dimen.dp_24) / 2
        val arrow  = dpToPx(4f)
        val textW     = markerPaint.measureText(bmiText)
        val leftFill  = textW - dpToPx(5f)
        // The bubble is two semicircles of radius r joined by a straight body as long as the text
        // width less 5 dp.
        val totalWidth     = radius + leftFill + radius
        // Y 基线位置：上圆直径 + 箭头高度
        val baseY = radius * 2 + arrow / 2

        // 标尺左端起点
        var drawX = cx - totalWidth  / 2f
        // The bubble is centred on cx, then clamped so it stays between the left edge and the last
        // bar's right end.
        if (drawX < xPositions[0]) {
            drawX = 0f
        }
        if (drawX > xPositions[11] - totalWidth) {
            drawX = xPositions[11] - totalWidth
        }
        // 圆弧矩形
        val rOval = RectF(drawX, 0f, drawX + radius * 2, radius * 2)
        val path = Path()
        // Starting at the top of the left semicircle, each path traces the left arc, then the
        // bottom edge with a small downward arrow. The arrow sits at the centre for normal values
        // and near a corner for the edge cases. The right arc and the top edge close the shape.
        when (position) {
            -1 -> {
                path.arcTo(rOval, 270f, -90f, false)
                path.lineTo(drawX + totalWidth /2 - arrow / 2, radius * 2)
                path.lineTo(drawX, radius * 2 + arrow / 2)
                path.lineTo(drawX, radius)
                path.lineTo(drawX + totalWidth /2 - arrow / 2, radius * 2)
            }
            1 -> {
                path.arcTo(rOval, 270f, -180f, false)
                path.lineTo(drawX + radius + leftFill, radius * 2)
                path.lineTo(drawX + totalWidth , radius * 2 + arrow / 2)
                path.lineTo( drawX + totalWidth + arrow / 2, radius)
                path.lineTo(drawX + radius + leftFill, radius * 2)
            }
            else -> {
                path.arcTo(rOval, 270f, -180f, false)
                path.lineTo(drawX + totalWidth /2 - arrow / 2, radius * 2)
                path.lineTo(drawX + totalWidth /2, radius * 2 + arrow / 2)
                path.lineTo(drawX + totalWidth /2 + arrow / 2, radius * 2)
                path.lineTo(drawX + radius + leftFill, radius * 2)
            }
        }
        // 闭合生成右侧圆弧
        val rightArc = RectF(drawX + radius + leftFill - radius, 0f, drawX + radius + leftFill + radius, radius * 2)
        // Sweeps from the bottom of the right semicircle back up to its top, after which a line
        // returns along the top edge to the start.
        path.arcTo(rightArc, 90f, -180f, false)
        path.lineTo(drawX + radius, 0f)
        canvas.drawPath(path, markerPaint)
        //画文字
        val fm       = markerPaint.fontMetricsInt
        val textY    = baseY - arrow / 2 - fm.descent
        // Places the baseline so the text is vertically centred inside the bubble's circle height.
        val textBase = (textY + fm.ascent) / 2  - fm.ascent
        // The paint colour is switched after the bubble is filled, so the label contrasts with its
        // background.
        markerPaint.color = Color.parseColor(StringDecoder.decode("", ""))
        canvas.drawText(bmiText, drawX + totalWidth /2 - textW / 2, textBase, markerPaint)
    }

    /**
     * 绘制线段渐变色
     */
    private fun drawColorBars(canvas: Canvas) {
        // This sets an absolute position, replacing the value of cursorY that onDraw started with.
        cursorY = getDimensionPx(R.dimen.dp_31)
        barTopY = cursorY
        for (i in 0 until segmentCount) {
            renderPaint.style = Paint.Style.FILL
            renderPaint.color = colors[i]
            val left   = xPositions[i * 2]
            val right  = xPositions[i * 2 + 1]
            // The corner radius is half the bar height, which gives every bar fully rounded ends.
            val barRect = RectF(left, cursorY, right, cursorY + colorRectHeight)
            // 线性渐变
            val shader = LinearGradient(
                barRect.left, barRect.top, barRect.right, barRect.top,
                colors[i * 2], colors[i * 2 + 1], Shader.TileMode.CLAMP
            )
            renderPaint.shader = shader
            // Each bar is filled by a horizontal gradient from colours[2i] to colours[2i+1] set as
            // the paint's shader.
            canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, renderPaint)
        }
        // 推进游标
        cursorY += colorRectHeight
    }

    /**
     * 绘制底部的BMI状态文字
     */
    private fun drawStateLabel(canvas: Canvas) {
        circlePaint.style = Paint.Style.FILL
        // The dot radius is 2/9 of the category text's height above its descent. The dot's centre
        // sits one radius from the left edge, at the text row's middle.
        val radius = (statePaint.fontSpacing - statePaint.descent()) * 2 / 9
        // 圆心Y坐标
        val cy = cursorY + statePaint.descent() + statePaint.fontSpacing / 2
        val cx = radius * 2
        circlePaint.shader = LinearGradient(
            0f, cy, cx, cy,
            colors[2 * segmentIndex], colors[2 * segmentIndex + 1], Shader.TileMode.CLAMP
        )
        // The dot reuses the gradient colours of the current segment, so it matches the bar the
        // value falls in.
        canvas.drawCircle(radius, cy, radius, circlePaint)
        cursorY += statePaint.fontSpacing
        statePaint.color = ContextCompat.getColor(context, R.color.bmi_health_text_color)
        // 若bmi值 等于0 则不需要展示影响文字
        if (BMIValue == 0f) {
            return
        }
        // The text starts 8 dp to the right of the dot's diameter.
        if (BMIValue < bmiThresholds[0]) {
            canvas.drawText(severeUnderweightLabel, 2 * radius + getDimensionPx(R.dimen.dp_8), cursorY, statePaint)
        } else if (BMIValue > bmiThresholds[bmiThresholds.size - 1]) {
            canvas.drawText(severeObeseLabel, 2 * radius + getDimensionPx(R.dimen.dp_8), cursorY, statePaint)
        } else {
            canvas.drawText(stateLabels[segmentIndex], 2 * radius + getDimensionPx(R.dimen.dp_8), cursorY, statePaint)
        }
    }

    /**
     * 绘制底部的刻度说明
     */
    private fun drawXLabels(canvas: Canvas) {
        // This moves below the bars by one line of label text plus 4 dp.
        cursorY += xPaint.fontSpacing + getDimensionPx(R.dimen.dp_4)
        for (i in 0 until segmentCount) {
            // The first label is left-aligned at the start of bar 0. The other five are centred in
            // the gap in front of their bar, so each sits on a boundary between two bars.
            if (i == 0) {
                xPaint.textAlign = Paint.Align.LEFT
                canvas.drawText(xLabels[i], xPositions[2 * i], cursorY, xPaint)
            } else {
                xPaint.textAlign = Paint.Align.CENTER
                canvas.drawText(xLabels[i], xPositions[2 * i] - gap / 2, cursorY, xPaint)
            }
        }
        // The final label is right-aligned at the end of the last bar. Its font and colour changes
        // stay on xPaint for later draws until prepareLayout resets the colour.
        xPaint.textAlign = Paint.Align.RIGHT
        xPaint.typeface = ResourcesCompat.getFont(context, R.font.asap_regular)
        xPaint.color = ContextCompat.getColor(context, R.color.do_again_button_bg)
        canvas.drawText(xLabels[xLabels.size - 1], xPositions[xPositions.size - 1], cursorY, xPaint)
        // This leaves the cursor below the labels, where drawStateLabel begins its row.
        cursorY += xPaint.descent() + getDimensionPx(R.dimen.dp_16)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The background covers the computed content height rather than the view's actual height.
        bgPaint.color = Color.parseColor(viewBackGroundColor)
        canvas.drawRect(0f, 0f, viewWidth.toFloat(), contentHeight, bgPaint)
        cursorY = startY
        drawColorBars(canvas)
        drawXLabels(canvas)
        // The order matters. Bars and labels advance cursorY for the category row, while the
        // marker positions itself from the top independently.
        if (BMIValue > 0) {
            drawStateLabel(canvas)
            drawMarker(canvas)
        }
    }

}
