/*
 * A six-slice prize wheel view that paints a circular background, then for each item an
 * alternating gradient wedge with a stroked outline, a rotated icon and an uppercase title and
 * subtitle set along the wedge's chord. The wheel's items and icon bitmaps are built once in init,
 * and the paints' text sizes and fonts are set there too. onMeasure then fixes radius and center
 * and rebuilds the two radial shaders from them. onDraw reads that shared geometry for every
 * slice. Slice i is centered at -90 + sweep*i degrees, so index 0 sits at the top and later
 * indices run clockwise.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class RouletteLotteryView (context: Context, attributeSet: AttributeSet?) :
    View(context, attributeSet) {

    /**
     * Subtitle may hold "\n"; drawLabel splits on it and draws each part as its own line under the
     * title.
     */
    inner class LotteryItem(val iconRes: Int, val title: String, val subtitle: String)

    private val tag: String = StringDecoder.decode("", "")

    private var radius = 0

    /**
     * Multiplier applied by getScaledDimension to text sizes for the listed locale keys; any other
     * locale uses 1.0.
     */
    private val scales: Map<String, Float> = mapOf(
        StringDecoder.decode("", "") to 0.9f, StringDecoder.decode("", "") to 0.9f,
        StringDecoder.decode("", "") to 0.9f, StringDecoder.decode("", "") to 0.9f,
        StringDecoder.decode("", "") to 0.9f
    )

    /**
     * items and itemBitmaps are parallel lists: drawIcon reads itemBitmaps[index] for
     * items[index], so both must keep the same order and length.
     */
    private val items = arrayListOf<LotteryItem>()
    private val itemBitmaps = arrayListOf<Bitmap>()

    private val titlePaint by lazy { TextPaint() }
    private val subtitlePaint by lazy { TextPaint() }

    private val sectorPaintA by lazy { Paint() }
    private val sectorPaintB by lazy { Paint() }
    private val borderPaint by lazy { Paint() }
    private val bgPaint by lazy { Paint() }

    private val center: Point = Point()
    private var iconSizeRatio = 0.2f
    private var iconOrbitRatio = 0.8f
    private var textInsetRatio = 0.72f

    private val outerPadding = 5.0f
    private val borderColor = Color.parseColor(StringDecoder.decode("", ""))

    /**
     * Three-stop radial gradient from the center out to radius, with the middle color at 63% of
     * the radius; CLAMP holds the edge colors outside that range. It reads center and radius, so
     * it is only valid after onMeasure has set them.
     */
    private fun getGradientA(): Shader {
        val colors = intArrayOf(
            Color.parseColor(StringDecoder.decode("", "")), Color.parseColor(StringDecoder.decode("", "")),
            Color.parseColor(StringDecoder.decode("", ""))
        )
        val ratio = floatArrayOf(0.0f, 0.63f, 1.0f)

        return RadialGradient(
            center.x.toFloat(), center.y.toFloat(), radius.toFloat(),
            colors, ratio, Shader.TileMode.CLAMP
        )
    }

    private fun getGradientB(): Shader {
        val colors =
            intArrayOf(Color.parseColor(StringDecoder.decode("", "")), Color.parseColor(StringDecoder.decode("", "")))
        val ratio = floatArrayOf(0.0f, 1.0f)

        return RadialGradient(
            center.x.toFloat(), center.y.toFloat(), radius.toFloat(),
            colors, ratio, Shader.TileMode.CLAMP
        )
    }

    private val realHeight: Int
        get() = height - paddingTop - paddingBottom

    private val realWidth: Int
        get() = width - paddingLeft - paddingRight

    /**
     * With the six items added in init, this is 60 degrees per slice.
     */
    private fun getSweepAngle() = 360f / itemCount

    private val itemCount: Int
        get() = items.size

    /**
     * Shifts the first slice back by half a sweep so slice 0 is centered on -90 degrees (straight
     * up in screen coordinates). With six items it spans -120 to -60.
     */
    private fun getStartAngel() = -90f - getSweepAngle() / 2

    /**
     * All six items must be added before loadIcons, because loadIcons rotates each bitmap by index
     * times getSweepAngle(), and that depends on the final item count.
     */
    init {
        items.add(getNoneLotteryItem())
        items.add(createDayItem(R.drawable.ic_emoji_kiss, 14))
        items.add(getStarLotteryItem())
        items.add(createDayItem(R.drawable.ic_emoji_wink, 3))
        items.add(getNoneLotteryItem())
        items.add(createDayItem(R.drawable.ic_emoji_laugh, 7))

        loadIcons()

        titlePaint.apply {
            color = Color.WHITE

            textSize = getScaledDimension(R.dimen.sp_25)

            typeface = ResourcesCompat.getFont(context, R.font.asap_bold)
        }

        subtitlePaint.apply {
            color = Color.WHITE

            textSize = getScaledDimension(R.dimen.sp_14)

            typeface = ResourcesCompat.getFont(context, R.font.asap_bold)
        }

        borderPaint.apply {
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = 5.0f
        }

        bgPaint.apply {
            color = Color.parseColor(StringDecoder.decode("", ""))
            style = Paint.Style.FILL
        }
    }

    /**
     * Measure modes are read but not used: the radius is half the smaller content dimension and
     * the view always reports a square size. Example: 1000x800 with 20 px padding on every side
     * gives content 960x760, radius 380, center (400, 400) and a measured size of 800x800.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val recH = widthSize - paddingLeft - paddingRight
        val recV = heightSize - paddingTop - paddingBottom
        if (recH < recV) {
            radius = recH / 2
        } else {
            radius = recV / 2
        }
        center.x = paddingLeft + radius
        center.y = paddingTop + radius

        setMeasuredDimension(
            radius * 2 + paddingLeft + paddingRight,
            radius * 2 + paddingTop + paddingBottom
        )

        // Shaders are rebuilt here because their center and radius only become known during
        // measurement.
        updateSectorShaderA()
        updateSectorShaderB()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawBackground(canvas)
        drawItems(canvas)

    }

    private fun drawBackground(canvas: Canvas) {
        // The background circle reaches outerPadding (5 px) beyond the wheel's radius, so it shows
        // as a rim around the wedges, drawn into the padding area.
        canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), radius + outerPadding, bgPaint)
    }

    private fun drawItems(canvas: Canvas) {
        // For each slice the wedge is drawn first, then its icon and label on top. A later slice's
        // wedge and border can overlap earlier edges, but not icons or labels inside a slice.
        for (index in 0 until itemCount) {
            drawSector(canvas, index)
            drawIcon(canvas, index)
            drawLabel(canvas, index)
        }
    }

    private fun drawIcon(canvas: Canvas, index: Int) {
        val iconBitmap = itemBitmaps[index]

        val angel = getStartAngel() + getSweepAngle() * index
        // A rotated square of side s fills an axis-aligned box of side s*(|cos θ| + |sin θ|).
        // Sizing the target rect this way keeps the icon inside the rotated bitmap at about
        // iconWidth. Example: index 1 gives mixDegree 120, so the box is 0.5 + 0.866 = 1.366 times
        // iconWidth.
        val iconWidth = radius * iconSizeRatio
        // bounding box of the rotated square icon
        val mixDegree = abs(180f - getSweepAngle() * index)
        val targetWidth = (
                iconWidth * abs(cos(Math.toRadians(mixDegree.toDouble())))
                        + iconWidth * abs(sin(Math.toRadians(mixDegree.toDouble())))
                ).toInt()
        val targetHeight = (
                iconWidth * abs(sin(Math.toRadians(mixDegree.toDouble())))
                        + iconWidth * abs(cos(Math.toRadians(mixDegree.toDouble())))
                ).toInt()
        // The icon is centered on the slice's bisector at iconOrbitRatio (80%) of the radius from
        // the center.
        val pivotCenterX = center.x + radius * iconOrbitRatio * cos(Math.toRadians((angel + getSweepAngle() / 2).toDouble()).toFloat())
        val pivotCenterY = center.y + radius * iconOrbitRatio * sin(Math.toRadians((angel + getSweepAngle() / 2).toDouble()).toFloat())

        val targetRect = RectF(
            pivotCenterX - targetWidth / 2,
            pivotCenterY - targetHeight / 2,
            pivotCenterX + targetWidth / 2,
            pivotCenterY + targetHeight / 2
        )

        canvas.drawBitmap(iconBitmap, null, targetRect, null)
    }

    private fun drawLabel(canvas: Canvas, index: Int) {
        val angel = getStartAngel() + getSweepAngle() * index
        val titleText = items[index].title
        val subTitleText = items[index].subtitle.split("\n")

        // The label path is the chord between the slice's two rim points, so text runs along the
        // chord and turns with the slice.
        val labelPath = Path()

        labelPath.moveTo(
            center.x + radius * cos(Math.toRadians(angel.toDouble()).toFloat()),
            center.y + radius * sin(Math.toRadians(angel.toDouble()).toFloat())
        )
        labelPath.lineTo(
            center.x + radius * cos(Math.toRadians((angel + getSweepAngle()).toDouble()).toFloat()),
            center.y + radius * sin(Math.toRadians((angel + getSweepAngle()).toDouble()).toFloat())
        )

        val widthOfTitleText = titlePaint.measureText(titleText)
        val fmT = titlePaint.fontMetrics
        val heightOfTitleText = abs(fmT.ascent) + abs(fmT.descent)
        val fmS = subtitlePaint.fontMetrics
        val heightOfSubTitleText = abs(fmS.ascent) + abs(fmS.descent)

        canvas.drawTextOnPath(
            titleText, labelPath, (radius * sin(getSweepAngle() / 360 * Math.PI) - widthOfTitleText / 2)
                .toFloat(), radius * (1 - textInsetRatio), titlePaint
        )

        for (textIndex in subTitleText.indices) {
            val widthOfTheText =
                subtitlePaint.measureText(subTitleText[textIndex])
            canvas.drawTextOnPath(
                subTitleText[textIndex],
                labelPath,
                (radius * sin(getSweepAngle() / 360 * Math.PI) - widthOfTheText / 2).toFloat(),
                radius * (1 - textInsetRatio) + heightOfTitleText / 3 * 2 + textIndex * heightOfSubTitleText,
                subtitlePaint
            )
        }
    }

    /**
     * The same wedge is filled and then stroked. useCenter=true closes it through the center, so
     * the border also draws the radial dividers.
     */
    private fun drawSector(canvas: Canvas, index: Int) {
        canvas.drawArc(
            center.x - radius.toFloat(), center.y - radius.toFloat(), center.x + radius.toFloat(),
            center.y + radius.toFloat(), getStartAngel() + getSweepAngle() * index, getSweepAngle(),
            true, pickSectorPaint(index)
        )

        canvas.drawArc(
            center.x - radius.toFloat(), center.y - radius.toFloat(), center.x + radius.toFloat(),
            center.y + radius.toFloat(), getStartAngel() + getSweepAngle() * index, getSweepAngle(), true,
            borderPaint
        )
    }

    /**
     * Even indices use gradient A and odd indices gradient B. With six items, slice 5 (B) sits
     * next to slice 0 (A), so the colors alternate all the way around.
     */
    private fun pickSectorPaint(index: Int): Paint {
        return if (index % 2 == 0) {
            sectorPaintA
        } else {
            sectorPaintB
        }
    }

    private fun getNoneLotteryItem(): LotteryItem {
        return LotteryItem(
            R.drawable.ic_emoji_cry,
            getUpperString(R.string.none),
            getUpperString(R.string.try_again)
        )
    }

    private fun getStarLotteryItem(): LotteryItem {
        return LotteryItem(
            R.drawable.ic_emoji_star, getUpperString(R.string.gift_gpt),
            getUpperString(R.string.discount)
        )
    }

    /**
     * Title is the x_day_1_gpt format filled with the day count. Subtitle is the shared free-trial
     * text.
     */
    private fun createDayItem(iconRes: Int, days: Int): LotteryItem {
        return LotteryItem(
            iconRes,
            formatUpperString(R.string.x_day_1_gpt, days.toString()),
            getUpperString(R.string.free_trial_1)
        )
    }

    private fun getUpperString(@StringRes resourceId: Int): String {
        return context.getString(resourceId).uppercase()
    }

    private fun formatUpperString(@StringRes resourceId: Int, vararg formatArgs: Any): String {
        return context.getString(resourceId, *formatArgs).uppercase()
    }

    /**
     * Reads the dimension as whole pixels, then scales it by the locale's entry in scales.
     * Example: 75 px becomes 67.5 for a listed locale.
     */
    private fun getScaledDimension(id: Int): Float {
        return resources.getDimensionPixelSize(id).toFloat() * (scales[LocaleHelper.getLocale(context).key()] ?: 1.0f)
    }

    /**
     * Each icon is decoded and rotated by its list position times the sweep, so it points the same
     * way as its slice. The scale of 1 leaves its size unchanged, and filtering smooths the
     * rotation. The results are appended in item order to match items.
     */
    private fun loadIcons() {
        for (item in items) {
            val originBitmap = BitmapFactory.decodeResource(resources, item.iconRes)
            val bitmapWidth = originBitmap.width
            val bitmapHeight = originBitmap.height

            val matrix = Matrix()
            val scaleX = 1f
            val scaleY = 1f
            matrix.postScale(scaleX, scaleY)
            matrix.postRotate(items.indexOf(item) * getSweepAngle())

            val newBitmap = Bitmap.createBitmap(originBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true)
            itemBitmaps.add(newBitmap)
        }
    }

    private fun updateSectorShaderA() {
        sectorPaintA.shader = getGradientA()
    }

    private fun updateSectorShaderB() {
        sectorPaintB.shader = getGradientB()
    }
}
