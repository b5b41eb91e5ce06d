/*
 * Draws highlight markers over a face image. Each face region can hold a FocusShape (a dot point
 * plus a leader path) and has a separate flag that decides whether it is shown. Callers pass
 * shapes in through setFocusShapes and toggle regions through the setSelect methods, each of which
 * asks for a redraw. onDraw then draws every region that is both selected and has a shape. Paints
 * and sizes are prepared once, at construction.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.common.StringDecoder
import display.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideFocusContainer.FocusArea as FocusShape

class GuideFaceFocusViewB(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Per-region selection flags: a region is drawn only while its flag is true and its shape is
     * non-null.
     */
    private var chinSelected = false
    private var jawlineSelected = false
    private var neckSelected = false

    private var dotPaint: Paint? = null
    private var whitePaint: Paint? = null

    /**
     * Marker dot radius in pixels; initPaints replaces this starting value with a size converted
     * from dp.
     */
    private var dotRadius = 3
    private var highlightRadius = 4
    private var strokePaint: Paint? = null

    /**
     * Shapes are stored as passed to setFocusShapes; null means that region has nothing to draw
     * even when selected.
     */
    private var foreheadFocus: FocusShape? = null
    private var eyeFocus: FocusShape? = null
    private var noseFocus: FocusShape? = null
    private var mouthFocus: FocusShape? = null
    private var cheekFocus: FocusShape? = null
    private var chinFocus: FocusShape? = null
    private var jawlineFocus: FocusShape? = null
    private var neckFocus: FocusShape? = null

    /**
     * The remaining selection flags follow the same rule as the chin, jawline and neck flags
     * above.
     */
    private var foreheadSelected = false
    private var eyeSelected = false
    private var noseSelected = false
    private var mouthSelected = false
    private var cheekSelected = false

    /**
     * Paints are created here so they exist before the first draw; onDraw returns early while
     * either drawing paint is null.
     */
    init {
        initPaints()
    }

    private fun drawFocus(area: FocusShape, canvas: Canvas) {
        // A shape built from only a dot point carries an empty path, so only its dot is drawn.
        if (!area.path.isEmpty) {
            canvas.drawPath(area.path, strokePaint!!)
        }
        // The dot is drawn after the stroke so it sits on top of the line's end point.
        canvas.drawCircle(area.point.x, area.point.y, dotRadius.toFloat(), dotPaint!!)
    }

    private fun initPaints() {
        whitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        whitePaint?.color = context.getColor(R.color.white)
        dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        // Dot and stroke colors are parsed from decoded strings; Color.parseColor throws
        // IllegalArgumentException if the text is not a color format it accepts.
        dotPaint?.color = Color.parseColor(StringDecoder.decode("", ""))
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
        strokePaint?.color = Color.parseColor(StringDecoder.decode("", ""))
        // Stroke width and both radii are converted from the given dp values through ScreenUtils,
        // so they are set in pixels from here on.
        strokePaint?.strokeWidth = ScreenUtils.dpToPx(context, 1f).toFloat()
        dotRadius = ScreenUtils.dpToPx(context, 2f)
        highlightRadius = ScreenUtils.dpToPx(context, 4f)
    }

    fun setFocusShapes(
        forehead: FocusShape?,
        eye: FocusShape?,
        nose: FocusShape?,
        mouth: FocusShape?,
        cheek: FocusShape?,
        chin: FocusShape?,
        jawline: FocusShape?,
        neck: FocusShape?
    ) {
        // Only stores the shapes and asks for no redraw, so new shapes show up on the next
        // invalidate, such as one from a setSelect call.
        foreheadFocus = forehead
        eyeFocus = eye
        noseFocus = nose
        mouthFocus = mouth
        cheekFocus = cheek
        chinFocus = chin
        jawlineFocus = jawline
        neckFocus = neck
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (dotPaint == null || strokePaint == null) {
            return
        }

        // Regions are drawn in a fixed order, so later ones, down to neck, paint over earlier ones
        // where they overlap.
        if (foreheadSelected) {
            foreheadFocus?.let { drawFocus(it, canvas) }
        }
        if (eyeSelected) {
            eyeFocus?.let { drawFocus(it, canvas) }
        }
        if (noseSelected) {
            noseFocus?.let { drawFocus(it, canvas) }
        }
        if (mouthSelected) {
            mouthFocus?.let { drawFocus(it, canvas) }
        }
        if (cheekSelected) {
            cheekFocus?.let { drawFocus(it, canvas) }
        }
        if (chinSelected) {
            chinFocus?.let { drawFocus(it, canvas) }
        }
        if (jawlineSelected) {
            jawlineFocus?.let { drawFocus(it, canvas) }
        }
        if (neckSelected) {
            neckFocus?.let { drawFocus(it, canvas) }
        }
    }

    // region Selection API
    fun setSelectForehead(selected: Boolean) {
        // Each setter stores its flag and calls invalidate so onDraw runs again; passing the
        // current value still requests a redraw.
        foreheadSelected = selected
        invalidate()
    }

    fun setSelectEye(selected: Boolean) {
        eyeSelected = selected
        invalidate()
    }

    fun setSelectNose(selected: Boolean) {
        noseSelected = selected
        invalidate()
    }

    fun setSelectMouth(selected: Boolean) {
        mouthSelected = selected
        invalidate()
    }

    fun setSelectCheek(selected: Boolean) {
        cheekSelected = selected
        invalidate()
    }

    fun setSelectChin(selected: Boolean) {
        chinSelected = selected
        invalidate()
    }

    fun setSelectNeck(selected: Boolean) {
        neckSelected = selected
        invalidate()
    }

    fun setSelectJawline(selected: Boolean) {
        jawlineSelected = selected
        invalidate()
    }
    // endregion
}
