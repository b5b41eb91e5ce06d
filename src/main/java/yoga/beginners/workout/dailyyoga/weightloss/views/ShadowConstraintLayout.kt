/*
 * Draws a rounded card with a drop shadow, a fill that follows the view's state and an optional
 * border, and lays out its children inside that shape. XML attributes are read first into corner
 * radii and insets, and the paints are then built from those values. Each size change rebuilds the
 * outline path from the view bounds minus the insets. Drawing puts the shadow under the fill,
 * clips the children to the outline, and draws the border over them when hasBorder is set.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import app.common.StyleableIds
import display.ScreenUtils

class ShadowConstraintLayout(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    private lateinit var shadowPaint: Paint
    private lateinit var fillPaint: Paint
    private lateinit var outlinePath: Path
    private lateinit var outlineRect: RectF
    private lateinit var borderPaint: Paint
    private var fillColor: Int = Color.TRANSPARENT
    private var fillColorStateList: ColorStateList? = null
    private var shadowColor: Int = Color.TRANSPARENT
    private var shadowRadius: Float = 0f
    private var shadowDx: Float = 0f
    private var shadowDy: Float = 0f
    private var cornerRadius: Float = 0f
    private var cornerTopLeft: Float = 0f
    private var cornerTopRight: Float = 0f
    private var cornerBottomRight: Float = 0f
    private var cornerBottomLeft: Float = 0f
    private var insetLeft: Float = 0f
    private var insetTop: Float = 0f
    private var insetRight: Float = 0f
    private var insetBottom: Float = 0f
    /**
     * Sentinel for an attribute that was not given. getDimension returns it when an attribute is
     * absent, so the corner and inset fallbacks below can tell an absent value from zero.
     */
    private val unsetValue = -1f
    private var strokeWidth = ScreenUtils.dpToPx(context, 3f).toFloat()
    private var borderColor = Color.parseColor(StringDecoder.decode("", ""))
    /** Whether the border is drawn (the selected state of an option card). */
    var hasBorder = false
        /**
         * The setter is renamed on the JVM because its default name would clash with the
         * setHasBorder function below, which has the same signature.
         */
        @JvmName("updateHasBorder") set(value) {
            field = value
            invalidate()
        }

    private fun initPaints() {
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = this@ShadowConstraintLayout.strokeWidth
            isAntiAlias = true
        }

        shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The colour is fully transparent, so drawing the outline with this paint leaves only
            // the shadow layer visible.
            color = 0x00FFFFFF
            isAntiAlias = true
            setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        }

        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = fillColor
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        outlinePath = Path()
        outlineRect = RectF()

        setBackgroundColor(Color.TRANSPARENT)
        updateFillFromState()
    }

    private fun readAttributes(attrs: AttributeSet) {
        val ta = context.obtainStyledAttributes(attrs, StyleableIds.shadowConstraintLayout)
        fillColor = ta.getColor(5, Color.TRANSPARENT)
        // Both reads use the same attribute. A selector makes the fill follow the view's state,
        // and a plain colour gives a one-colour list. When the attribute is absent the list is
        // null, and the fill falls back to fillColor.
        fillColorStateList = ta.getColorStateList(5)
        shadowColor = ta.getColor(8, Color.TRANSPARENT)
        shadowRadius = ta.getDimension(17, 0f)
        shadowDx = ta.getDimension(9, 0f)
        shadowDy = ta.getDimension(10, 0f)
        cornerRadius = ta.getDimension(0, 0f)
        strokeWidth = ta.getDimension(7, ScreenUtils.dpToPx(context, 3f).toFloat())
        borderColor =
            ta.getColor(6, Color.parseColor(StringDecoder.decode("", "")))
        hasBorder = ta.getBoolean(11, false)

        // Đọc các giá trị riêng biệt cho từng góc
        cornerTopLeft = ta.getDimension(3, unsetValue)
        cornerTopRight = ta.getDimension(4, unsetValue)
        cornerBottomRight = ta.getDimension(1, unsetValue)
        cornerBottomLeft = ta.getDimension(2, unsetValue)

        // Nếu không được đặt riêng, sử dụng cornerRadius cho tất cả các góc
        if (cornerTopLeft == unsetValue) cornerTopLeft = cornerRadius
        if (cornerTopRight == unsetValue) cornerTopRight = cornerRadius
        if (cornerBottomRight == unsetValue) cornerBottomRight = cornerRadius
        if (cornerBottomLeft == unsetValue) cornerBottomLeft = cornerRadius

        // Đọc các giá trị riêng biệt cho insets từng cạnh
        val insetAll = ta.getDimension(12, unsetValue)
        insetTop = ta.getDimension(16, unsetValue)
        insetBottom = ta.getDimension(13, unsetValue)
        insetLeft = ta.getDimension(14, unsetValue)
        insetRight = ta.getDimension(15, unsetValue)

        // Nếu không được đặt riêng, sử dụng shadowRadius
        if (insetTop == unsetValue) insetTop = shadowRadius
        if (insetBottom == unsetValue) insetBottom = shadowRadius
        if (insetLeft == unsetValue) insetLeft = shadowRadius
        if (insetRight == unsetValue) insetRight = shadowRadius

        // Nếu áp dụng insetAll, override mọi insets
        if (insetAll != unsetValue) {
            insetTop = insetAll
            insetBottom = insetAll
            insetLeft = insetAll
            insetRight = insetAll
        }

        // Điều chỉnh insets dựa vào offset shadow
        insetTop -= shadowDy
        insetBottom += shadowDy
        insetLeft -= shadowDx
        insetRight += shadowDx

        // A non-zero cornerRadius overrides the per-corner values, so the per-corner radii only
        // take effect when cornerRadius is 0.
        if (cornerRadius != 0f) {
            cornerTopLeft = cornerRadius
            cornerTopRight = cornerRadius
            cornerBottomLeft = cornerRadius
            cornerBottomRight = cornerRadius
        }

        // Adds the insets on top of any XML padding, so children are laid out inside the drawn
        // outline and not under the shadow.
        setPadding(
            (paddingLeft + insetLeft).toInt(),
            (paddingTop + insetTop).toInt(),
            (paddingRight + insetRight).toInt(),
            (paddingBottom + insetBottom).toInt()
        )

        ta.recycle()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // This runs after onDraw and before onDrawForeground, so the fill covers the inside of the
        // shadow and the children are clipped to the rounded outline.
        canvas.save()
        canvas.clipPath(outlinePath)  // giới hạn vẽ trong shape
        canvas.drawPath(outlinePath, fillPaint)  // fill nền
        super.dispatchDraw(canvas)  // vẽ con bên trong
        canvas.restore()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        updateFillFromState()
        invalidate() // Gọi khi trạng thái view thay đổi
    }

    private fun updateFillFromState() {
        // When a state list is present, it picks the colour for the current drawable state, such
        // as pressed or selected; otherwise the plain fillColor is used.
        val color = fillColorStateList?.getColorForState(drawableState, Color.TRANSPARENT)
            ?: fillColor
        fillPaint.color = color
    }

    fun setFillColor(color: Int) {
        fillColor = color
        // A list with a single empty state set matches every state, so the given colour is used
        // whatever state the view is in.
        fillColorStateList = ColorStateList(arrayOf(intArrayOf()), intArrayOf(color))
        updateFillFromState()
        invalidate()
    }

    fun setShadowColor(color: Int) {
        shadowColor = color
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(outlinePath, shadowPaint)
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        if (hasBorder) {
            canvas.drawPath(outlinePath, borderPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The outline is the bounds minus the insets. For example, with w 200 and left and right
        // insets of 10, it spans x 10 to 190. The path is rebuilt from scratch on every size
        // change.
        outlineRect.set(
            insetLeft, insetTop,
            w - insetRight, h - insetBottom
        )

        outlinePath.reset()
        outlinePath.addRoundRect(
            outlineRect,
            floatArrayOf(
                cornerTopLeft, cornerTopLeft,
                cornerTopRight, cornerTopRight,
                cornerBottomLeft, cornerBottomLeft,
                cornerBottomRight, cornerBottomRight
            ),
            Path.Direction.CW
        )
    }

    fun setHasBorder(value: Boolean) {
        hasBorder = value
        invalidate()
    }

    init {
        // readAttributes must run first, because initPaints copies the stroke, border, shadow and
        // fill values it has set into the paints.
        readAttributes(attrs)  // Đọc các thuộc tính từ XML
        initPaints()  // Khởi tạo các paint
    }
}
