/*
 * Draws a horizontal progress bar on a canvas. An undone-color rounded rect is drawn across the
 * full width, then a finish-color rect runs from the left edge to the currentProgress fraction of
 * the width. The colors and corner radius come from XML attributes read in init, with fallback
 * colors, and setting currentProgress triggers a redraw. setIsRound rounds the ends using the
 * view's height. enableBlur draws a blurred strip under the progress and halves the bar's drawn
 * height. onDraw uses the size stored in onMeasure.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import dimens.DpUtil
import app.common.StringDecoder
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import yoga.beginners.workout.dailyyoga.weightloss.R

class HorProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    // 背景
    private val mTotalPaint:Paint by lazy { Paint() }

    // 进度
    private val mFinishPaint:Paint by lazy { Paint() }

    // 进度模糊
    private val mMaskPaint:Paint by lazy { Paint() }

    // 绘制区域
    private val mTotalRectF:RectF by lazy { RectF() }

    // 进度区域
    private val mProgressRectF:RectF by lazy { RectF() }

    // 进度模糊区域
    private val mProgressMaskRectF:RectF by lazy { RectF() }

    /**
     * init overwrites cornerRadius with the attribute value, or with −1 when the attribute is
     * absent, so this initial value does not last past construction.
     */
    private val defaultRadius = 0f

    /**
     * This is used only when the XML leaves the finish-color attribute unset.
     */
    private val defaultFinishColor = StringDecoder.decode("", "")

    private val defaultUndoneColor = StringDecoder.decode("", "")

    // 设置完成色
    var finishColor: Int = 0

    // 设置未完成色
    var undoneColor: Int = 0

    // 设置当前进度
    var currentProgress: Float = 0.toFloat()
        set(currentProgress) {
            field = currentProgress
            invalidate()
        }

    // 圆角
    private var cornerRadius: Float = defaultRadius

    private var measuredWidth = 0

    private var measuredHeight = 0

    // 是否为圆形
    private var isRound: Boolean = false

    // 是否开启进度模糊效果
    private var blurEnabled: Boolean = false

    fun setIsRound(isRound: Boolean) {
        this.isRound = isRound
    }

    /**
     * 开启进度模糊
     */
    fun enableBlur() {
        blurEnabled = true
        mMaskPaint.color = Color.parseColor(StringDecoder.decode("", ""))
        mMaskPaint.maskFilter = BlurMaskFilter(DpUtil.dp2px(context, 4), BlurMaskFilter.Blur.NORMAL)
    }

    /**
     * The attribute lookups use indices 0, 1 and 2 into the HorProgressView styleable for finish
     * color, corner radius and undone color, and the array is recycled once all three are read.
     */
    init {
        // 关闭硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        // 获取自定义属性
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HorProgressView)
        // 圆角
        cornerRadius = ta.getDimension(1, -1f)
        // 完成色
        finishColor = ta.getColor(
            0,
            Color.parseColor(defaultFinishColor)
        )
        // 未完成色
        undoneColor = ta.getColor(
            2,
            Color.parseColor(defaultUndoneColor)
        )
        ta.recycle()

        // 笔刷模式
        val filledStyle = Paint.Style.FILL

        mTotalPaint.isAntiAlias = true
        mTotalPaint.style = filledStyle

        mFinishPaint.style = filledStyle
        mFinishPaint.isAntiAlias = true

        mMaskPaint.style = filledStyle
        mMaskPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // With blur on, the bar occupies only the top half of the view. For example, at a height
        // of 20 the bar spans 0–10, and the blur strip spans 4–14, reaching 4px below the bar's
        // bottom edge.
        val usedHeight = if (blurEnabled) measuredHeight / 2 else measuredHeight
        // 绘制背景
        mTotalPaint.color = undoneColor
        mTotalRectF.set(0f, 0f, measuredWidth.toFloat(), usedHeight.toFloat())
        // In round mode the background's corner radius equals the full measured height, while the
        // progress uses half of it.
        if (isRound) {
            // 圆形
            canvas.drawRoundRect(
                mTotalRectF, measuredHeight.toFloat(), measuredHeight.toFloat(),
                mTotalPaint
            )
        } else {
            // 带有圆角的矩形
            canvas.drawRoundRect(mTotalRectF, cornerRadius, cornerRadius, mTotalPaint)
        }

        // 绘制进度
        mFinishPaint.color = finishColor
        mProgressRectF.set(0f, 0f, measuredWidth * currentProgress, usedHeight.toFloat())

        // 绘制进度模糊区域
        if (blurEnabled) {
            mProgressMaskRectF.set(
                0f,
                2f * usedHeight / 5f,
                measuredWidth * currentProgress,
                usedHeight * 7f / 5f
            )
        }

        // The blur strip is drawn before the progress rect so that the progress sits on top of the
        // blur.
        if (isRound) {
            // 绘制进度模糊区域
            if (blurEnabled) {
                canvas.drawRoundRect(mProgressMaskRectF, measuredHeight / 2f, measuredHeight / 2f, mMaskPaint)
            }
            // 绘制圆形进度
            canvas.drawRoundRect(mProgressRectF, measuredHeight / 2f, measuredHeight / 2f, mFinishPaint)
        } else {
            // 绘制进度模糊区域
            if (blurEnabled) {
                canvas.drawRoundRect(mProgressMaskRectF, cornerRadius, cornerRadius, mMaskPaint)
            }
            // 绘制圆角进度
            canvas.drawRoundRect(mProgressRectF, cornerRadius, cornerRadius, mFinishPaint)
        }
    }

    /**
     * The measured size is cached for onDraw, which computes every rect from it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()
    }
}
