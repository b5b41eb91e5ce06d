/*
 * Draws markers over chosen body regions: for each selected region that has an area set, a dashed
 * outline of the area's path and a two-ring dot at its point. The caller passes the areas in
 * through setFocusAreas and switches regions on or off with the select flags. Each select flag's
 * setter invalidates the view, so onDraw runs again. setFocusAreas does not invalidate, so new
 * areas show up on the next redraw, such as the one a select setter triggers. Paints and radii are
 * built once in init, before any drawing.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R

class GuideFocusView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * All three paints are created in initPaints during construction, so they are non-null by the
     * time onDraw runs.
     */
    private var outerPaint: Paint? = null
    private var innerPaint: Paint? = null
    private var strokePaint: Paint? = null
    /**
     * These starting pixel values are replaced in initPaints by dp conversions. On a display
     * density of 2, for example, they become 6 and 8 px.
     */
    private var innerRadius = 3
    private var outerRadius = 4

    /**
     * Each area stays null until setFocusAreas is called. onDraw skips a null area even when its
     * flag is selected.
     */
    private var armArea: GuideFocusContainer.FocusArea? = null
    private var spinArea: GuideFocusContainer.FocusArea? = null
    private var bellyArea: GuideFocusContainer.FocusArea? = null
    private var hipArea: GuideFocusContainer.FocusArea? = null
    private var legArea: GuideFocusContainer.FocusArea? = null
    private var headArea: GuideFocusContainer.FocusArea? = null

    var selectArm = false
        set(value) {
            field = value
            invalidate()
        }
    var selectSpin = false
        set(value) {
            field = value
            invalidate()
        }
    var selectBelly = false
        set(value) {
            field = value
            invalidate()
        }
    var selectHip = false
        set(value) {
            field = value
            invalidate()
        }
    var selectLeg = false
        set(value) {
            field = value
            invalidate()
        }

    // Has no setter, so the head area is never drawn
    private var selectHead = false

    init {
        initPaints()
    }

    /**
     * The outline is skipped when the path is empty, but the dot is always drawn. The outer circle
     * is drawn first and the inner one on top of it, so a ring of outerPaint about 1dp wide (4dp
     * minus 3dp) shows around the inner fill.
     */
    private fun drawArea(area: GuideFocusContainer.FocusArea, canvas: Canvas) {
        if (!area.path.isEmpty) {
            canvas.drawPath(area.path, strokePaint!!)
        }
        val point = area.point
        canvas.drawCircle(point.x, point.y, outerRadius.toFloat(), outerPaint!!)
        canvas.drawCircle(point.x, point.y, innerRadius.toFloat(), innerPaint!!)
    }

    private fun initPaints() {
        outerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply { style = Paint.Style.FILL }
        outerPaint?.color = context.getColor(R.color.white)
        innerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        innerPaint?.color = Color.parseColor(StringDecoder.decode("", ""))
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply { style = Paint.Style.STROKE }
        strokePaint?.color = Color.parseColor(StringDecoder.decode("", ""))
        strokePaint?.strokeWidth = ScreenUtils.dp2px(
            context, 1f
        ).toFloat()
        // The dash pattern draws 5dp on and 3dp off, starting at phase 0.
        strokePaint?.pathEffect = DashPathEffect(
            floatArrayOf(
                ScreenUtils.dp2px(context, 5f).toFloat(),
                ScreenUtils.dp2px(context, 3f).toFloat()
            ), 0f
        )
        innerRadius = ScreenUtils.dp2px(context, 3f)
        outerRadius = ScreenUtils.dp2px(context, 4f)
    }

    fun setFocusAreas(
        arm: GuideFocusContainer.FocusArea?,
        spin: GuideFocusContainer.FocusArea?,
        belly: GuideFocusContainer.FocusArea?,
        hip: GuideFocusContainer.FocusArea?,
        leg: GuideFocusContainer.FocusArea?,
        head: GuideFocusContainer.FocusArea?
    ) {
        armArea = arm
        spinArea = spin
        bellyArea = belly
        hipArea = hip
        legArea = leg
        headArea = head
    }

    /**
     * Regions are drawn in a fixed order: arm, spin, belly, hip, leg, head. Where areas overlap,
     * later ones paint over earlier ones. The early return guards two of the paints; outerPaint is
     * created in the same initPaints call.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (innerPaint == null || strokePaint == null) {
            return
        }
        if (selectArm && armArea != null) {
            drawArea(armArea!!, canvas)
        }
        if (selectSpin && spinArea != null) {
            drawArea(spinArea!!, canvas)
        }
        if (selectBelly && bellyArea != null) {
            drawArea(bellyArea!!, canvas)
        }
        if (selectHip && hipArea != null) {
            drawArea(hipArea!!, canvas)
        }
        if (selectLeg && legArea != null) {
            drawArea(legArea!!, canvas)
        }
        if (selectHead && headArea != null) {
            drawArea(headArea!!, canvas)
        }
    }
}
