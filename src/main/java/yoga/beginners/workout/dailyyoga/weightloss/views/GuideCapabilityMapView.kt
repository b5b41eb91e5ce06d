/*
 * Draws a level chart with four quadrants: three dashed concentric circles and two diagonals form
 * the guide, a filled quadrilateral has one corner per quadrant on the circle that matches its
 * level (1 to 3), and each corner has a text label above a three-segment bar. The constructor
 * configures the paints and measures the labels, then takes the radii from the screen width and
 * fixes the view height. onMeasure takes the measured width and computes the 45° corner points on
 * every circle. onDraw draws the guides, the area and then the labels, so the labels stay on top.
 * setLevels stores the clamped levels and asks for a redraw, and updateCurrentPoints picks the
 * matching precomputed corners at draw time.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import display.DisplayUtils
import kotlin.math.max
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils

class GuideCapabilityMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Every quadrant starts at level 3, so before setLevels is called the area spans the
         * corners of the outer circle.
         */
        private const val LEFT_TOP_LEVEFL = 3
        private const val RIGHT_TOP_LEVEFL = 3
        private const val LEFT_BOTTOM_LEVEFL = 3
        private const val RIGHT_BOTTOM_LEVEFL = 3
    }

    /**
     * viewWidth is taken from measuredWidth in onMeasure. viewHeight is fixed once in init and
     * replaces whatever height the parent offers.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0


    // 定义半径
    private var minRadius = 0f // 最小半径
    private var midRadius = 0f // 中半径
    /**
     * computeLayout sets minRadius = maxRadius / 3 and midRadius = maxRadius * 2 / 3, so the three
     * rings are evenly spaced.
     */
    private var maxRadius = 0f // 最大半径

    private var leftLabelWidth = 0f
    private var rightLabelWidth = 0f
    private var topLabelHeight = 0f
    private var bottomLabelHeight = 0f
    /**
     * measureLabels fills these from the text bounds. maxLabelWidth is never less than 60dp, and
     * maxLabelHeight is part of the fixed view height.
     */
    private var maxLabelWidth = 0f
    private var maxLabelHeight = 0f

    /**
     * This holds the negative width of the top-right label. drawLabel adds it to rightEdge, so the
     * text ends at rightEdge. For example, a 90 px label with rightEdge 1038 starts at 948.
     */
    private var topRightOffset = 0f

    private var bottomRightOffset = 0f

    /**
     * Both edges are inset by sideMargin plus 14dp from the screen sides. They come from the
     * screen width, not the measured view width.
     */
    private var leftEdge = 0f
    private var rightEdge = 0f

    // 定义画笔
    private val circlePaint: Paint by lazy { Paint() }
    private val linePaint: Paint by lazy { Paint() }
    /**
     * rectPaint fills the current area. linePaint then strokes its outline with round joins.
     */
    private val rectPaint: Paint by lazy { Paint() }
    private val textPaint: TextPaint by lazy { TextPaint() }

    /**
     * This paint is shared by all bar segments and gets its color set again before each segment is
     * drawn.
     */
    private val textRectPaint: Paint by lazy { Paint() }

    // 定义顶点坐标
    private val maxLeftTopPoint: PointF by lazy { PointF() } // 最大半径 左上点
    private val maxLeftBottomPoint: PointF by lazy { PointF() } // 最大半径 左下点
    private val maxRightTopPoint: PointF by lazy { PointF() } // 最大半径 右上点
    private val maxRightBottomPoint: PointF by lazy { PointF() } // 最大半径 右下点
    private val midLeftTopPoint: PointF by lazy { PointF() } // 中等半径 左上点
    private val midLeftBottomPoint: PointF by lazy { PointF() } // 中等半径 左下点
    private val midRightTopPoint: PointF by lazy { PointF() } // 中等半径 右上点
    private val midRightBottomPoint: PointF by lazy { PointF() } // 中等半径 右下点
    private val minLeftTopPoint: PointF by lazy { PointF() } // 最小半径 左上点
    private val minLeftBottomPoint: PointF by lazy { PointF() } // 最小半径 左下点
    private val minRightTopPoint: PointF by lazy { PointF() } // 最小半径 右上点
    private val minRightBottomPoint: PointF by lazy { PointF() } // 最小半径 右下点
    /**
     * The current points start at (0,0) and only receive coordinates when updateCurrentPoints
     * copies a corner from one of the three circles.
     */
    private val currentLeftTopPoint: PointF by lazy { PointF() } // 当前半径 左上点
    private val currentLeftBottomPoint: PointF by lazy { PointF() } // 当前半径 左下点
    private val currentRightTopPoint: PointF by lazy { PointF() } // 当前半径 右上点
    private val currentRightBottomPoint: PointF by lazy { PointF() } // 当前半径 右下点

    /**
     * After setLevels these always hold 1, 2 or 3, because sanitizeLevel clamps them.
     */
    private var topLeftLevel = LEFT_TOP_LEVEFL
    private var topRightLevel = RIGHT_TOP_LEVEFL
    private var bottomLeftLevel = LEFT_BOTTOM_LEVEFL
    private var bottomRightLevel = RIGHT_BOTTOM_LEVEFL

    /**
     * The labels are read from string resources and measured only once, in init.
     */
    private var topLeftLabel: String = context.getString(R.string.upper_left)
    private var topRightLabel: String = context.getString(R.string.upper_right)
    private var bottomLeftLabel: String = context.getString(R.string.lower_left)
    private var bottomRightLabel: String = context.getString(R.string.lower_right)

    /**
     * Bar geometry: each segment is 15dp wide and 7dp tall, with a 2dp gap between segments, and
     * the bar starts 6dp below the text baseline.
     */
    private var segmentOffset: Float = DisplayUtils.dpToPx(context, 6f)
    private var segmentGap: Float = DisplayUtils.dpToPx(context, 2f)
    private var segmentWidth: Float = DisplayUtils.dpToPx(context, 15f)
    private var segmentHeight: Float = DisplayUtils.dpToPx(context, 7f)

    init {
        // 初始化画笔
        circlePaint.setAntiAlias(true) // 抗锯齿
        circlePaint.setColor(Color.parseColor(StringDecoder.decode("", ""))) // 设置颜色
        circlePaint.setStyle(Paint.Style.STROKE) // 设置样式为描边
        circlePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.5f)) // 设置描边宽度
        // The dash intervals are in pixels: 5 on and 5 off, with phase 0.
        val dashPattern = floatArrayOf(5f, 5f)
        circlePaint.setPathEffect(DashPathEffect(dashPattern, 0f))
        linePaint.setAntiAlias(true) // 抗锯齿
        linePaint.setColor(Color.parseColor(StringDecoder.decode("", ""))) // 设置颜色
        linePaint.setStyle(Paint.Style.STROKE) // 设置样式为描边
        linePaint.setStrokeJoin(Paint.Join.ROUND) // 设置描边连接处为圆角
        linePaint.setStrokeWidth(DisplayUtils.dpToPxInt(getContext(), 3)) // 设置描边宽度
        rectPaint.setAntiAlias(true) // 抗锯齿
        rectPaint.setColor(Color.parseColor(StringDecoder.decode("", ""))) // 设置颜色
        rectPaint.setStyle(Paint.Style.FILL) // 设置样式为填充
        // While the style is FILL, the stroke width has no effect on the drawn shape.
        rectPaint.setStrokeWidth(DisplayUtils.dpToPxInt(getContext(), 3)) // 设置描边宽度

        textPaint.setAntiAlias(true) // 抗锯齿
        textPaint.setTypeface(
            ResourcesCompat.getFont(
                context, R.font.asap_medium
            )
        ) // 设置字体样式
        textPaint.setColor(Color.parseColor(StringDecoder.decode("", "")))
        // The text size must be set before measureLabels runs, because the text bounds depend on
        // it.
        textPaint.textSize = resources.getDimension(R.dimen.sp_16) // 设置字体大小

        textRectPaint.setAntiAlias(true) // 抗锯齿
        textRectPaint.setColor(Color.parseColor(StringDecoder.decode("", ""))) // 设置颜色
        textRectPaint.setStyle(Paint.Style.FILL) // 设置样式为填充
        textRectPaint.setStrokeWidth(DisplayUtils.dpToPxInt(getContext(), 7)) // 设置描边宽度
        // The order matters here. measureLabels needs the configured textPaint, and computeLayout
        // must set maxRadius before the height is computed. The height is 2·maxRadius +
        // 2·maxLabelHeight + 2·segmentHeight + 2·5dp. For example, 276 + 276 + 2·40 + 2·21 + 2·15
        // gives 704 px.
        measureLabels()
        computeLayout()
        viewHeight =
            (((maxRadius * 2f + maxLabelHeight * 2f + segmentHeight * 2f) + DisplayUtils.dpToPxInt(
                getContext(),
                5
            ) * 2f)).toInt()
    }

    /**
     * Any value outside 1..3 falls back to 1. For example, 0, 4 and −2 all become level 1.
     */
    private fun sanitizeLevel(level: Int): Int = when (level) {
        1, 2, 3 -> level
        else -> 1
    }

    /**
     * The path runs left-top, left-bottom, right-bottom, right-top, giving a quadrilateral that
     * does not cross itself. It is filled first and stroked second, so the outline sits over the
     * fill.
     */
    private fun drawCurrentArea(canvas: Canvas?) {
        // 绘制当前区域路径
        updateCurrentPoints()
        // If any coordinate equals exactly 0, drawing is skipped. Zero is the value each current
        // point holds before a corner has been copied into it.
        val isValid =
            currentLeftTopPoint.x != 0f && currentLeftTopPoint.y != 0f && currentLeftBottomPoint.x != 0f && currentLeftBottomPoint.y != 0f && currentRightTopPoint.x != 0f && currentRightTopPoint.y != 0f && currentRightBottomPoint.x != 0f && currentRightBottomPoint.y != 0f
        if (!isValid) {
            return // 数据不合法直接 return，不绘制异常图形
        }

        val path = Path()
        path.moveTo(currentLeftTopPoint.x, currentLeftTopPoint.y) // 当前半径 左上点
        path.lineTo(currentLeftBottomPoint.x, currentLeftBottomPoint.y) // 当前半径 左下点
        path.lineTo(currentRightBottomPoint.x, currentRightBottomPoint.y) // 当前半径 右下点
        path.lineTo(currentRightTopPoint.x, currentRightTopPoint.y) // 当前半径 右上点
        path.close()
        canvas?.drawPath(path, rectPaint)
        canvas?.drawPath(path, linePaint)
    }

    /**
     * Top labels have their baseline at center − maxRadius and bottom labels at center +
     * maxRadius. Left labels start at leftEdge, and right labels are shifted left by their own
     * width. Each label passes its own filled-segment color.
     */
    private fun drawLabels(canvas: Canvas?) {
        // 绘制标签
        val rect = Rect()
        textPaint.getTextBounds(topLeftLabel, 0, topLeftLabel.length, rect)

        drawLabel(
            canvas,
            topLeftLabel,
            -maxRadius,
            topLeftLevel,
            StringDecoder.decode("", ""),
            true,
            0f
        )
        drawLabel(
            canvas,
            bottomLeftLabel,
            maxRadius,
            bottomLeftLevel,
            StringDecoder.decode("", ""),
            true,
            0f
        )
        drawLabel(
            canvas,
            topRightLabel,
            -maxRadius,
            topRightLevel,
            StringDecoder.decode("", ""),
            false,
            topRightOffset
        )
        drawLabel(
            canvas,
            bottomRightLabel,
            maxRadius,
            bottomRightLevel,
            StringDecoder.decode("", ""),
            false,
            bottomRightOffset
        )
    }

    /**
     * All three circles share the center (viewWidth/2, viewHeight/2). The two diagonals join
     * opposite outer-circle corners into an X that passes through the center. Everything here uses
     * the dashed circlePaint.
     */
    private fun drawGuides(canvas: Canvas?) {
        // 绘制参考线
        canvas?.drawCircle(viewWidth / 2f, viewHeight / 2f, minRadius, circlePaint)
        canvas?.drawCircle(viewWidth / 2f, viewHeight / 2f, midRadius, circlePaint)
        canvas?.drawCircle(viewWidth / 2f, viewHeight / 2f, maxRadius, circlePaint)

        canvas?.drawLine(
            maxLeftTopPoint.x,
            maxLeftTopPoint.y,
            maxRightBottomPoint.x,
            maxRightBottomPoint.y,
            circlePaint
        )
        canvas?.drawLine(
            maxRightTopPoint.x,
            maxRightTopPoint.y,
            maxLeftBottomPoint.x,
            maxLeftBottomPoint.y,
            circlePaint
        )
    }

    private fun drawLabel(
        canvas: Canvas?,
        label: String,
        offsetY: Float,
        levels: Int,
        rectColor: String,
        isLeft: Boolean,
        offsetX: Float
    ) {

        // For right labels, offsetX is negative (topRightOffset or bottomRightOffset), so the text
        // ends flush with rightEdge.
        val x = if (isLeft) leftEdge else rightEdge + offsetX
        // viewHeight / 2 is integer division done before the float offset is added. For example, a
        // height of 705 gives a center of 352, not 352.5.
        val y = viewHeight / 2 + offsetY
        // 绘制标签
        canvas?.drawText(label, x, y, textPaint)

        if (isLeft) {
            // 在标签下面绘制三条 每条之间有间隙
            for (i in 0 until 3) {
                // Left bars grow rightwards from the text start. Segment i begins at x + i·(width
                // + gap). With a width of 45 px and a gap of 6 px, the segments begin at 0, 51 and
                // 102.
                val segmentLeft = x + i * segmentWidth + i * segmentGap
                val segmentRight = segmentLeft + segmentWidth
                val segmentTop = y + segmentOffset
                val segmentBottom = segmentTop + segmentHeight
                // Segment i is filled when levels > i. Level 2 fills segments 0 and 1 and leaves
                // segment 2 in the empty color.
                if (levels > i) {

                    textRectPaint.setColor(Color.parseColor(rectColor))
                } else {

                    textRectPaint.setColor(Color.parseColor(StringDecoder.decode("", "")))
                }
                // The corner radius of 3.5dp is half the 7dp segment height, so each segment has
                // fully rounded ends.
                canvas?.drawRoundRect(
                    segmentLeft,
                    segmentTop,
                    segmentRight,
                    segmentBottom,
                    DisplayUtils.dpToPx(getContext(), 3.5f),
                    DisplayUtils.dpToPx(getContext(), 3.5f),
                    textRectPaint
                )
            }
        } else {
            // 在标签下面绘制三条 每条之间有间隙 从右往左排列
            for (i in 0 until 3) {
                // Right bars are placed from rightEdge leftwards. Here i = 0 is the rightmost
                // segment.
                val segmentRight = rightEdge - i * segmentWidth - i * segmentGap
                val segmentLeft = segmentRight - segmentWidth
                val segmentTop = y + segmentOffset
                val segmentBottom = segmentTop + segmentHeight
                // Segment i is filled when levels > 2 − i. Level 1 fills only i = 2 (the
                // leftmost), and level 2 fills i = 1 and 2. So on both sides the filled part grows
                // from the left.
                if (levels > 3 - i - 1) {

                    textRectPaint.setColor(Color.parseColor(rectColor))
                } else {

                    textRectPaint.setColor(Color.parseColor(StringDecoder.decode("", "")))
                }
                canvas?.drawRoundRect(
                    segmentLeft,
                    segmentTop,
                    segmentRight,
                    segmentBottom,
                    DisplayUtils.dpToPx(getContext(), 3.5f),
                    DisplayUtils.dpToPx(getContext(), 3.5f),
                    textRectPaint
                )
            }
        }

    }


    /**
     * The radius depends only on the screen width, so it can be computed in init before any
     * measure pass. For example, a 1080 px screen with dimens of 84 and 180 px gives (1080 − 168 −
     * 360) / 2 = 276. That makes maxRadius 276, midRadius 184 and minRadius 92.
     */
    private fun computeLayout() {
        val screenWidth = ScreenUtils.getScreenWidth(context).toFloat()
        val segmentBlockWidth = segmentWidth * 3 + segmentGap * 2
        val labelBlockWidth = maxOf(segmentBlockWidth, maxLabelWidth)
        val sideMargin = resources.getDimension(R.dimen.dp_28)
        val gapWidth = resources.getDimension(R.dimen.dp_60)
        val availableWidth = screenWidth - sideMargin * 2 - gapWidth * 2
        val radius = availableWidth / 2f

        maxRadius = radius
        minRadius = radius / 3f
        midRadius = radius * 2f / 3f

        leftEdge = sideMargin + resources.getDimension(R.dimen.dp_14)
        rightEdge = screenWidth - (sideMargin + resources.getDimension(R.dimen.dp_14))
    }

    /**
     * The division by √2 places each point at 45° on its circle. For example, r = 276 gives an
     * offset of about 195.2 px from the center on both axes. This needs viewWidth from onMeasure
     * and viewHeight from init.
     */
    private fun computeGuidePoints() {
        // 根据半径计算顶点坐标
        maxLeftTopPoint.x = viewWidth / 2f - maxRadius / Math.sqrt(2.0).toFloat()
        maxLeftTopPoint.y = viewHeight / 2f - maxRadius / Math.sqrt(2.0).toFloat()
        maxLeftBottomPoint.x = viewWidth / 2f - maxRadius / Math.sqrt(2.0).toFloat()
        maxLeftBottomPoint.y = viewHeight / 2f + maxRadius / Math.sqrt(2.0).toFloat()
        maxRightTopPoint.x = viewWidth / 2f + maxRadius / Math.sqrt(2.0).toFloat()
        maxRightTopPoint.y = viewHeight / 2f - maxRadius / Math.sqrt(2.0).toFloat()
        maxRightBottomPoint.x = viewWidth / 2f + maxRadius / Math.sqrt(2.0).toFloat()
        maxRightBottomPoint.y = viewHeight / 2f + maxRadius / Math.sqrt(2.0).toFloat()

        midLeftTopPoint.x = viewWidth / 2f - midRadius / Math.sqrt(2.0).toFloat()
        midLeftTopPoint.y = viewHeight / 2f - midRadius / Math.sqrt(2.0).toFloat()
        midLeftBottomPoint.x = viewWidth / 2f - midRadius / Math.sqrt(2.0).toFloat()
        midLeftBottomPoint.y = viewHeight / 2f + midRadius / Math.sqrt(2.0).toFloat()
        midRightTopPoint.x = viewWidth / 2f + midRadius / Math.sqrt(2.0).toFloat()
        midRightTopPoint.y = viewHeight / 2f - midRadius / Math.sqrt(2.0).toFloat()
        midRightBottomPoint.x = viewWidth / 2f + midRadius / Math.sqrt(2.0).toFloat()
        midRightBottomPoint.y = viewHeight / 2f + midRadius / Math.sqrt(2.0).toFloat()

        minLeftTopPoint.x = viewWidth / 2f - minRadius / Math.sqrt(2.0).toFloat()
        minLeftTopPoint.y = viewHeight / 2f - minRadius / Math.sqrt(2.0).toFloat()
        minLeftBottomPoint.x = viewWidth / 2f - minRadius / Math.sqrt(2.0).toFloat()
        minLeftBottomPoint.y = viewHeight / 2f + minRadius / Math.sqrt(2.0).toFloat()
        minRightTopPoint.x = viewWidth / 2f + minRadius / Math.sqrt(2.0).toFloat()
        minRightTopPoint.y = viewHeight / 2f - minRadius / Math.sqrt(2.0).toFloat()
        minRightBottomPoint.x = viewWidth / 2f + minRadius / Math.sqrt(2.0).toFloat()
        minRightBottomPoint.y = viewHeight / 2f + minRadius / Math.sqrt(2.0).toFloat()
    }

    /**
     * getTextBounds returns tight ink bounds, so the widths and heights here are pixel extents of
     * the glyphs, not advance widths.
     */
    private fun measureLabels() {
        val topLeftRect = Rect()
        val bottomLeftRect = Rect()
        val topRightRect = Rect()
        val bottomRightRect = Rect()
        textPaint.getTextBounds(topLeftLabel, 0, topLeftLabel.length, topLeftRect)
        textPaint.getTextBounds(bottomLeftLabel, 0, bottomLeftLabel.length, bottomLeftRect)
        textPaint.getTextBounds(topRightLabel, 0, topRightLabel.length, topRightRect)
        textPaint.getTextBounds(bottomRightLabel, 0, bottomRightLabel.length, bottomRightRect)
        leftLabelWidth = max(topLeftRect.width(), bottomLeftRect.width()).toFloat()
        rightLabelWidth = max(topRightRect.width(), bottomRightRect.width()).toFloat()
        topLabelHeight = max(topLeftRect.height(), topRightRect.height()).toFloat()
        bottomLabelHeight = max(bottomLeftRect.height(), bottomRightRect.height()).toFloat()
        maxLabelHeight = max(topLabelHeight, bottomLabelHeight)
        maxLabelWidth = max(leftLabelWidth, rightLabelWidth)
        // The label width is never taken as smaller than 60dp, even for short texts.
        maxLabelWidth = max(maxLabelWidth, DisplayUtils.dpToPxInt(context, 60))
        topRightOffset = -topRightRect.width().toFloat()
        bottomRightOffset = -bottomRightRect.width().toFloat()
    }

    /**
     * This runs on every draw, so after setLevels the area follows the new levels without
     * recomputing the guide points. A level outside 1..3 would leave that corner unchanged.
     * setLevels prevents this through sanitizeLevel.
     */
    private fun updateCurrentPoints() {
        // 更新当前点坐标
        when (topLeftLevel) {
            1 -> {
                currentLeftTopPoint.x = minLeftTopPoint.x
                currentLeftTopPoint.y = minLeftTopPoint.y
            }

            2 -> {
                currentLeftTopPoint.x = midLeftTopPoint.x
                currentLeftTopPoint.y = midLeftTopPoint.y
            }

            3 -> {
                currentLeftTopPoint.x = maxLeftTopPoint.x
                currentLeftTopPoint.y = maxLeftTopPoint.y
            }
        }
        // 更新当前点坐标
        when (topRightLevel) {
            1 -> {
                currentRightTopPoint.x = minRightTopPoint.x
                currentRightTopPoint.y = minRightTopPoint.y
            }

            2 -> {
                currentRightTopPoint.x = midRightTopPoint.x
                currentRightTopPoint.y = midRightTopPoint.y
            }

            3 -> {
                currentRightTopPoint.x = maxRightTopPoint.x
                currentRightTopPoint.y = maxRightTopPoint.y
            }
        }
        // 更新当前点坐标
        when (bottomLeftLevel) {
            1 -> {
                currentLeftBottomPoint.x = minLeftBottomPoint.x
                currentLeftBottomPoint.y = minLeftBottomPoint.y
            }

            2 -> {
                currentLeftBottomPoint.x = midLeftBottomPoint.x
                currentLeftBottomPoint.y = midLeftBottomPoint.y
            }

            3 -> {
                currentLeftBottomPoint.x = maxLeftBottomPoint.x
                currentLeftBottomPoint.y = maxLeftBottomPoint.y
            }
        }
        // 更新当前点坐标
        when (bottomRightLevel) {
            1 -> {
                currentRightBottomPoint.x = minRightBottomPoint.x
                currentRightBottomPoint.y = minRightBottomPoint.y
            }

            2 -> {
                currentRightBottomPoint.x = midRightBottomPoint.x
                currentRightBottomPoint.y = midRightBottomPoint.y
            }

            3 -> {
                currentRightBottomPoint.x = maxRightBottomPoint.x
                currentRightBottomPoint.y = maxRightBottomPoint.y
            }
        }
    }

    /**
     * The call only stores the clamped levels and calls invalidate. The corner points are chosen
     * on the next onDraw.
     */
    fun setLevels(levelTopLeft: Int, levelTopRight: Int, levelBottomLeft: Int, levelBottomRight: Int) {

        topLeftLevel = sanitizeLevel(levelTopLeft)
        topRightLevel = sanitizeLevel(levelTopRight)
        bottomLeftLevel = sanitizeLevel(levelBottomLeft)
        bottomRightLevel = sanitizeLevel(levelBottomRight)

        invalidate()
    }


    /**
     * The drawing order decides the layering: guides at the bottom, then the filled area, then the
     * labels and bars on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)


        // 绘制参考线
        drawGuides(canvas)


        // 绘制当前区域路径
        drawCurrentArea(canvas)

        // 绘制标签
        drawLabels(canvas)

    }


    /**
     * super.onMeasure resolves the width from the spec. The height it picks is then replaced by
     * viewHeight. computeGuidePoints must run after viewWidth is set, because every corner point
     * is centered on viewWidth / 2.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth

        computeGuidePoints()

        setMeasuredDimension(viewWidth, viewHeight)

    }
}
