/*
 * Lays out a body-part picker by inflating a layout that holds a person image, plus one overlay
 * image and one FocusItemView per body part, a full-body item and a GuideFocusView. Selection for
 * each part is kept in step in three places: the item's own selected state, the visibility of its
 * overlay image, and a flag on the focus view. After every layout pass, it turns the relative
 * points from DesignScaledPoints into pixel FocusArea shapes sized to the person image and hands
 * them to the focus view. bindSelections gives each item its data and listener and applies the
 * starting selection.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem

class GuideFocusContainer(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    // region Views
    private var focusView: GuideFocusView? = null
    private var armItem: FocusItemView? = null
    private var spineItem: FocusItemView? = null
    private var bellyItem: FocusItemView? = null
    private var hipItem: FocusItemView? = null
    private var legItem: FocusItemView? = null
    private var fullBodyItem: FocusItemView? = null
    private var personImage: ImageView? = null
    private var armImage: ImageView? = null
    private var spineImage: ImageView? = null
    private var bellyImage: ImageView? = null
    private var hipImage: ImageView? = null
    private var legImage: ImageView? = null
    // endregion

    // region Focus areas
    private var armPath: FocusArea? = null
    private var spinePath: FocusArea? = null
    private var bellyPath: FocusArea? = null
    private var hipPath: FocusArea? = null
    private var legPath: FocusArea? = null
    private var fullBodyPath: FocusArea? = null
    // endregion

    init {
        // Inflating in init means every child lookup is done once, before any selection call can
        // reach the fields.
        inflateViews()
    }

    // region Shape helpers
    private fun createFocusPaths() {
        // Each part has its own point set; a part whose item view was not found keeps whatever
        // shape it had before.
        val armPoints = DesignScaledPoints.getCalloutPoints()
        armItem?.let {
            armPath = buildFocusShape(armPoints, it)
        }
        val spinePoints = DesignScaledPoints.getSidePoints()
        spineItem?.let {
            spinePath = buildFocusShape(spinePoints, it)
        }
        val bellyPoints = DesignScaledPoints.getTooltipPoints()
        bellyItem?.let {
            bellyPath = buildFocusShape(bellyPoints, it)
        }
        val hipPoints = DesignScaledPoints.getDiagonalPoints()
        hipItem?.let {
            hipPath = buildFocusShape(hipPoints, it)
        }
        val legPoints = DesignScaledPoints.getBottomPoints()
        legItem?.let {
            legPath = buildFocusShape(legPoints, it)
        }
    }

    // Points are relative: [dotX, dotY, (bendX, bendY), (startX, startY)]
    private fun buildFocusShape(points: Array<Float>, item: View): FocusArea {
        // Entries are fractions of the person image size. For example, [0.5, 0.2, 0.6, 0.3, 0.8,
        // 0.3] on a 400x600 image puts the dot at (200, 120) and draws a line from (320, 180)
        // through the bend at (240, 180) to the dot.
        val focusPoint = PointF(scaleWidth(points[0]), scaleHeight(points[1]))
        val pathShape = Path().apply {
            // Six values give a two-segment leader, four give one straight segment from the start
            // point to the dot, and two give an empty path; arrays longer than four must hold at
            // least six values.
            if (points.size > 4) {
                moveTo(scaleWidth(points[4]), scaleHeight(points[5]))
                lineTo(scaleWidth(points[2]), scaleHeight(points[3]))
                lineTo(focusPoint.x, focusPoint.y)
            } else if (points.size > 2) {
                moveTo(scaleWidth(points[2]), scaleHeight(points[3]))
                lineTo(focusPoint.x, focusPoint.y)
            }
        }
        return FocusArea(focusPoint, pathShape)
    }

    private fun scaleWidth(value: Float): Float {
        // Scales against the person image when it exists, otherwise against the container. Both
        // sizes are 0 before layout, which collapses every point to the origin, so shapes are
        // built only from onLayout.
        val reference = personImage
        val targetWidth = if (reference == null) width else reference.width
        return value * targetWidth
    }
    private fun scaleHeight(value: Float): Float {
        val reference = personImage
        val targetHeight = if (reference == null) height else reference.height
        return value * targetHeight
    }
    // endregion

    private fun inflateViews(){
        // With attachToRoot set to true, the inflated children are added directly under this
        // ConstraintLayout, where the findViewById calls below search.
        LayoutInflater.from(context).inflate(R.layout.view_focus_container, this, true)

        // An id missing from the layout leaves its field null, and every later use of these fields
        // goes through a null check.
        focusView = findViewById(R.id.guide_focus_view)
        armItem = findViewById(R.id.arm_tv)
        spineItem = findViewById(R.id.spine_tv)
        bellyItem = findViewById(R.id.belly_tv)
        hipItem = findViewById(R.id.hip_tv)
        legItem = findViewById(R.id.leg_tv)
        fullBodyItem = findViewById(R.id.fullbody_tv)
        personImage = findViewById(R.id.person_img)
        armImage = findViewById(R.id.arm_img)
        spineImage = findViewById(R.id.spine_img)
        bellyImage = findViewById(R.id.belly_img)
        hipImage = findViewById(R.id.hip_img)
        legImage = findViewById(R.id.leg_img)
    }

    fun bindSelections(
        armSelected: Boolean,
        spineSelected: Boolean,
        bellySelected: Boolean,
        hipSelected: Boolean,
        legSelected: Boolean,
        fullBodySelected: Boolean,
        listener: FocusItemView.FocusItemListener<NewGuideItem>
    ) {
        // For each part, bind first gives the item its selection through NewGuideItem. The setter
        // then runs with initial = true to sync the overlay and the focus view without touching
        // the item again.
        armItem?.bind(
            NewGuideItem(StringDecoder.decode("", ""), title = context.getString(R.string.arm), isSelected = armSelected),
            listener
        )
        setArmSelected(armSelected, true)
        spineItem?.bind(
            NewGuideItem(StringDecoder.decode("", ""), title = context.getString(R.string.spine), isSelected = spineSelected),
            listener
        )
        setSpineSelected(spineSelected, true)
        bellyItem?.bind(
            NewGuideItem(StringDecoder.decode("", ""), title = context.getString(R.string.belly), isSelected = bellySelected),
            listener
        )
        setBellySelected(bellySelected, true)
        hipItem?.bind(
            NewGuideItem(StringDecoder.decode("", ""), title = context.getString(R.string.hip_area), isSelected = hipSelected),
            listener
        )
        setHipSelected(hipSelected, true)
        legItem?.bind(
            NewGuideItem(StringDecoder.decode("", ""), title = context.getString(R.string.leg), isSelected = legSelected),
            listener
        )
        setLegSelected(legSelected,true)
        // The full-body item is only bound here; its selection is later adjusted by isAllSelected
        // and setAllSelected.
        fullBodyItem?.bind(
            NewGuideItem(StringDecoder.decode("", ""), title = context.getString(R.string.full_body), isSelected = fullBodySelected),
            listener
        )
    }

    fun isAllSelected(): Boolean {
        // A missing part item counts as selected, so the result is true when every part item that
        // is present is selected.
        val selectedItems = (armItem == null || armItem!!.isSelected) && (spineItem == null || spineItem!!.isSelected) && (bellyItem == null || bellyItem!!.isSelected) && (hipItem == null || hipItem!!.isSelected) && (legItem == null || legItem!!.isSelected)
        // Besides answering, this keeps the full-body item consistent. It is cleared when any part
        // is off. When all parts are on but full-body is not, setAllSelected(true) turns it on,
        // and the part setters return early there because they already match.
        if (!selectedItems) {
            if (fullBodyItem != null && fullBodyItem!!.isSelected) {
                fullBodyItem?.setItemSelected(false)
            }
        } else if (fullBodyItem != null && !fullBodyItem!!.isSelected) {
            setAllSelected(true)
        }
        return selectedItems
    }

    // region Group actions
    fun setAllSelected(selected: Boolean) {
        // Goes through the part setters so the overlays and focus-view flags follow each change.
        setArmSelected(selected)
        setSpineSelected(selected)
        setBellySelected(selected)
        setHipSelected(selected)
        setLegSelected(selected)
        fullBodyItem?.setItemSelected(selected)
    }
    // endregion

    // region Item selection
    fun setArmSelected(selected: Boolean, initial: Boolean = false) {
        // Outside the initial sync, a request that matches the item's current state changes
        // nothing. With initial = true, the item is left alone because bind already set it, and
        // only the overlay and focus view are updated.
        if (!initial && armItem != null && armItem!!.isSelected == selected) return
        if (!initial) armItem?.setItemSelected(selected)
        if (selected) {
            armImage?.visibility = VISIBLE
        } else {
            armImage?.visibility = GONE
        }
        // Last step, so the focus-view flag matches the overlay visibility chosen above.
        focusView?.selectArm = selected
    }

    fun setSpineSelected(selected: Boolean, initial: Boolean = false) {
        // Same flow as setArmSelected, applied to the spine item, overlay and flag.
        if (!initial && spineItem != null && spineItem!!.isSelected == selected) return
        if (!initial) spineItem?.setItemSelected(selected)
        if (selected) {
            spineImage?.visibility = VISIBLE
        } else {
            spineImage?.visibility = GONE
        }
        focusView?.selectSpin = selected
    }

    fun setBellySelected(selected: Boolean, initial: Boolean = false) {
        if (!initial && bellyItem != null && bellyItem!!.isSelected == selected) return
        if (!initial)  bellyItem?.setItemSelected(selected)
        if(selected){
            bellyImage?.visibility = VISIBLE
        }
        else {
            bellyImage?.visibility = GONE
        }
        focusView?.selectBelly = selected
    }

    fun setHipSelected(selected: Boolean, initial: Boolean = false) {
        if (!initial && hipItem != null && hipItem!!.isSelected == selected) return
        if (!initial)  hipItem?.setItemSelected(selected)
        if(selected){
            hipImage?.visibility = VISIBLE
        }
        else {
            hipImage?.visibility = GONE
        }
        focusView?.selectHip = selected
    }

    fun setLegSelected(selected: Boolean, initial: Boolean = false) {
        // Same flow as setArmSelected, applied to the leg item, overlay and flag.
        if (!initial && legItem != null && legItem!!.isSelected == selected) return
        if (!initial)  legItem?.setItemSelected(selected)
        if(selected){
            legImage?.visibility = VISIBLE
        }
        else {
            legImage?.visibility = GONE
        }
        focusView?.selectLeg = selected
    }
    // endregion

    // region Layout
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // super runs first so the children have their laid-out sizes before any points are scaled.
        super.onLayout(changed, left, top, right, bottom)
        createFocusPaths()
        // Shapes are rebuilt and handed over on every layout pass, including passes where changed
        // is false; fullBodyPath is passed as it stands.
        focusView?.setFocusAreas(armPath,spinePath,bellyPath,hipPath,legPath,fullBodyPath)
    }
    // endregion

    // region Focus shape model
    class FocusArea(val point: PointF, val path: Path)
    // endregion
}
