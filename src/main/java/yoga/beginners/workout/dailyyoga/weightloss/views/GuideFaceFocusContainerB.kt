/*
 * Shows a face picture with eight selectable regions (forehead, eye, nose, mouth, cheek, chin,
 * jawline, neck), each with a list item, an overlay image and a pointer shape drawn by a shared
 * focus view. Construction inflates the layout, finds the children and switches to male drawables
 * when the stored completed count is exactly 1. bindItems fills every item and then forces the
 * overlays and focus view to match, while the per-region setters keep later selection changes in
 * step. On every layout pass the fractional guide points are scaled to the face image's current
 * size, and the resulting anchors and paths are handed to the focus view.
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
import yoga.beginners.workout.dailyyoga.weightloss.utils.FigureGuidePoints
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

/**
 * Both constructor arguments are passed straight to ConstraintLayout, so the view can be inflated
 * from XML.
 */
class GuideFaceFocusContainerB(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    /**
     * Receives both the per-region selection flags and the layout-computed focus shapes; every
     * call on it is null-safe.
     */
    private var focusView: GuideFaceFocusViewB? = null

    /**
     * List items for each region; the cheek item is looked up under the id check_tv.
     */
    private var foreheadItem: FaceFocusItemView? = null
    private var eyeItem: FaceFocusItemView? = null
    private var noseItem: FaceFocusItemView? = null
    private var mouthItem: FaceFocusItemView? = null
    private var cheekItem: FaceFocusItemView? = null
    private var chinItem: FaceFocusItemView? = null
    private var jawlineItem: FaceFocusItemView? = null
    private var neckItem: FaceFocusItemView? = null

    /**
     * faceImage is the base picture whose size drives scaleX and scaleY; the others are per-region
     * overlays toggled between VISIBLE and GONE.
     */
    private var faceImage: ImageView? = null
    private var foreheadImage: ImageView? = null
    private var eyeImage: ImageView? = null
    private var noseImage: ImageView? = null
    private var mouthImage: ImageView? = null
    private var cheekImage: ImageView? = null
    private var chinImage: ImageView? = null
    private var jawlineImage: ImageView? = null
    private var neckImage: ImageView? = null

    /**
     * These stay null until the first layout pass, and also stay null for any region whose item
     * was not found.
     */
    private var foreheadArea: GuideFocusContainer.FocusArea? = null
    private var eyeArea: GuideFocusContainer.FocusArea? = null
    private var noseArea: GuideFocusContainer.FocusArea? = null
    private var mouthArea: GuideFocusContainer.FocusArea? = null
    private var cheekArea: GuideFocusContainer.FocusArea? = null
    private var chinArea: GuideFocusContainer.FocusArea? = null
    private var jawlineArea: GuideFocusContainer.FocusArea? = null
    private var neckArea: GuideFocusContainer.FocusArea? = null
    /**
     * Chooses both the drawables in initViews and the point sets passed to FigureGuidePoints.
     */
    private var isMale = false

    init {
        initViews()
    }

    /**
     * Each region uses a fixed point set: forehead D, eye C, nose H, mouth F, cheek A, chin B,
     * jawline E, neck G. Every area is rebuilt on each call, so results always reflect the current
     * image size.
     */
    private fun updateFocusPaths() {
        val foreheadPoints = FigureGuidePoints.getPoseGuidePointsD(isMale)
        foreheadItem?.let {
            foreheadArea = createFocusArea(foreheadPoints, it)
        }

        val eyePoints = FigureGuidePoints.getPoseGuidePointsC(isMale)
        eyeItem?.let {
            eyeArea = createFocusArea(eyePoints, it)
        }

        val nosePoints = FigureGuidePoints.getPoseGuidePointsH(isMale)
        noseItem?.let {
            noseArea = createFocusArea(nosePoints, it)
        }

        val mouthPoints = FigureGuidePoints.getPoseGuidePointsF(isMale)
        mouthItem?.let {
            mouthArea = createFocusArea(mouthPoints, it)
        }

        val cheekPoints = FigureGuidePoints.getPoseGuidePointsA(isMale)
        cheekItem?.let {
            cheekArea = createFocusArea(cheekPoints, it)
        }

        val chinPoints = FigureGuidePoints.getPoseGuidePointsB(isMale)
        chinItem?.let {
            chinArea = createFocusArea(chinPoints, it)
        }

        val jawlinePoints = FigureGuidePoints.getPoseGuidePointsE(isMale)
        jawlineItem?.let {
            jawlineArea = createFocusArea(jawlinePoints, it)
        }

        val neckPoints = FigureGuidePoints.getPoseGuidePointsG(isMale)
        neckItem?.let {
            neckArea = createFocusArea(neckPoints, it)
        }
    }

    /**
     * points[0], points[1] form the anchor, and extra pairs form a polyline that ends at the
     * anchor. The view argument is only used to gate the call and is never read inside. An array
     * with fewer than two values throws.
     */
    private fun createFocusArea(points: Array<Float>, view: View): GuideFocusContainer.FocusArea {
        // For example, with points [0.5, 0.2, 0.1, 0.2] and a face image of 400x600, the anchor is
        // (200, 120).
        val shapePoint = PointF(scaleX(points[0]), scaleY(points[1]))

        val shapePath = Path()

        // Six or more values give the path (4,5) to (2,3) to the anchor. Three to five values give
        // (2,3) to the anchor, which with the example above is (40, 120) to (200, 120). Exactly
        // two values leave the path empty.
        if (points.size > 4) {
            shapePath.apply {
                moveTo(scaleX(points[4]), scaleY(points[5]))
                lineTo(scaleX(points[2]), scaleY(points[3]))
                lineTo(shapePoint.x, shapePoint.y)
            }
        } else if (points.size > 2) {
            shapePath.apply {
                moveTo(scaleX(points[2]), scaleY(points[3]))
                lineTo(shapePoint.x, shapePoint.y)
            }
        }

        return GuideFocusContainer.FocusArea(shapePoint, shapePath)
    }

    // Points are fractions of the face image size (or of this view when the image is missing)
    private fun scaleX(x: Float): Float {
        // Before the first layout both widths are 0, so every scaled coordinate is 0; onLayout
        // avoids this by scaling after children are measured.
        return x * (faceImage?.width ?: width)
    }

    private fun scaleY(y: Float): Float {
        return y * (faceImage?.height ?: height)
    }

    private fun initViews() {
        // Passing attachToRoot = true adds the inflated children directly to this
        // ConstraintLayout, which the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_face_focus_container_b, this, true)
        focusView = findViewById(R.id.guide_focus_view)
        foreheadItem = findViewById(R.id.forehead_tv)
        eyeItem = findViewById(R.id.eye_tv)

        noseItem = findViewById(R.id.nose_tv)
        mouthItem = findViewById(R.id.mouth_tv)
        cheekItem = findViewById(R.id.check_tv)
        chinItem = findViewById(R.id.chin_tv)
        jawlineItem = findViewById(R.id.jawline_tv)
        neckItem = findViewById(R.id.neck_tv)

        faceImage = findViewById(R.id.person_img)
        foreheadImage = findViewById(R.id.forehead_img)
        eyeImage = findViewById(R.id.eye_img)
        noseImage = findViewById(R.id.nose_img)
        mouthImage = findViewById(R.id.mouth_img)
        cheekImage = findViewById(R.id.cheek_img)
        chinImage = findViewById(R.id.chin_img)
        jawlineImage = findViewById(R.id.jawline_img)
        neckImage = findViewById(R.id.neck_img)

        // isMale is read once at construction, so a later preference change needs a new view.
        isMale = UserPreferences.getCompletedCount(context) == 1

        // In the other case, the overlay images keep whatever drawables the layout assigns.
        if(isMale){
            faceImage?.setImageResource(R.drawable.ic_male_face)
            foreheadImage?.setImageResource(R.drawable.ic_male_face_forhead)
            eyeImage?.setImageResource(R.drawable.ic_male_face_eyes)
            noseImage?.setImageResource(R.drawable.ic_male_face_nose)
            mouthImage?.setImageResource(R.drawable.ic_male_face_mouth)
            cheekImage?.setImageResource(R.drawable.ic_male_face_cheek)
            chinImage?.setImageResource(R.drawable.ic_male_face_chin)
            jawlineImage?.setImageResource(R.drawable.ic_male_face_jawline)
            neckImage?.setImageResource(R.drawable.ic_male_face_neck)
        }
    }

    /**
     * Binds each item, then immediately calls its setter with force = true. The item already holds
     * its selection from NewGuideItem, so only the overlay image and focus view need syncing. Keep
     * each bind before its setter.
     */
    fun bindItems(
        selectForehead: Boolean,
        selectEye: Boolean,
        selectNose: Boolean,
        selectMouth: Boolean,
        selectCheek: Boolean,
        selectChin: Boolean,
        selectJawline: Boolean,
        selectNeck: Boolean,
        listener: FaceFocusItemView.FaceFocusItemListener<NewGuideItem>
    ) {
        // Each NewGuideItem gets the same decoded first argument and 0, and differs only in its
        // localized title and selected flag.
        foreheadItem?.let { it.bindItem(NewGuideItem(StringDecoder.decode("", ""), 0,  context.getString(R.string.forehead), selectForehead), listener) }
        setForeheadSelected(selectForehead, true)
        eyeItem?.let { it.bindItem(NewGuideItem(StringDecoder.decode("", ""), 0, context.getString(R.string.eye), selectEye), listener) }
        setEyeSelected(selectEye, true)
        noseItem?.let { it.bindItem(NewGuideItem(StringDecoder.decode("", ""), 0, context.getString(R.string.nose), selectNose), listener) }
        setNoseSelected(selectNose, true)
        mouthItem?.let { it.bindItem(NewGuideItem(StringDecoder.decode("", ""), 0, context.getString(R.string.mouth), selectMouth), listener) }
        setMouthSelected(selectMouth, true)
        cheekItem?.let { it.bindItem(NewGuideItem(StringDecoder.decode("", ""), 0, context.getString(R.string.cheek), selectCheek), listener) }
        setCheekSelected(selectCheek, true)
        chinItem?.let { it.bindItem(NewGuideItem(StringDecoder.decode("", ""), 0, context.getString(R.string.chin), selectChin), listener) }
        setChinSelected(selectChin, true)
        jawlineItem?.let { it.bindItem(NewGuideItem(StringDecoder.decode("", ""), 0, context.getString(R.string.jawline), selectJawline), listener) }
        setJawlineSelected(selectJawline, true)
        neckItem?.let { it.bindItem(NewGuideItem(StringDecoder.decode("", ""), 0, context.getString(R.string.neck), selectNeck), listener) }
        setNeckSelected(selectNeck, true)
    }

    /**
     * When force is false, nothing happens if the item already has the requested state. Otherwise
     * the item is updated first, then the overlay and focus view. When force is true the item
     * itself is left untouched. The other seven setters follow the same pattern.
     */
    fun setCheekSelected(selected: Boolean, force: Boolean = false) {
        if (!force) {
            // When cheekItem is null, null == selected is false, so the call never returns early
            // and the overlay and focus view are still updated.
            if (cheekItem?.isSelected == selected) {
                return
            }

            cheekItem?.setItemSelected(selected)
        }
        val visible = selected
        // GONE rather than INVISIBLE lets the ConstraintLayout collapse the hidden overlay.
        cheekImage?.visibility = if (visible) View.VISIBLE else View.GONE
        focusView?.setSelectCheek(visible)
    }

    fun setChinSelected(selected: Boolean, force: Boolean = false) {
        if (!force) {
            if (chinItem?.isSelected == selected) {
                return
            }

            chinItem?.setItemSelected(selected)
        }
        val visible = selected
        chinImage?.visibility = if (visible) View.VISIBLE else View.GONE
        focusView?.setSelectChin(visible)
    }

    fun setEyeSelected(selected: Boolean, force: Boolean = false) {
        if (!force) {
            if (eyeItem?.isSelected == selected) {
                return
            }

            eyeItem?.setItemSelected(selected)
        }
        val visible = selected
        eyeImage?.visibility = if (visible) View.VISIBLE else View.GONE
        focusView?.setSelectEye(visible)
    }

    fun setForeheadSelected(selected: Boolean, force: Boolean = false) {
        if (!force) {
            if (foreheadItem?.isSelected == selected) {
                return
            }

            foreheadItem?.setItemSelected(selected)
        }
        val visible = selected
        foreheadImage?.visibility = if (visible) View.VISIBLE else View.GONE
        focusView?.setSelectForehead(visible)
    }

    fun setJawlineSelected(selected: Boolean, force: Boolean = false) {
        if (!force) {
            if (jawlineItem?.isSelected == selected) {
                return
            }

            jawlineItem?.setItemSelected(selected)
        }
        val visible = selected
        jawlineImage?.visibility = if (visible) View.VISIBLE else View.GONE
        focusView?.setSelectJawline(visible)
    }

    fun setMouthSelected(selected: Boolean, force: Boolean = false) {
        if (!force) {
            if (mouthItem?.isSelected == selected) {
                return
            }

            mouthItem?.setItemSelected(selected)
        }
        val visible = selected
        mouthImage?.visibility = if (visible) View.VISIBLE else View.GONE
        focusView?.setSelectMouth(visible)
    }

    fun setNeckSelected(selected: Boolean, force: Boolean = false) {
        if (!force) {
            if (neckItem?.isSelected == selected) {
                return
            }

            neckItem?.setItemSelected(selected)
        }
        val visible = selected
        neckImage?.visibility = if (visible) View.VISIBLE else View.GONE
        focusView?.setSelectNeck(visible)
    }

    /**
     * The same rule applies here: the early return and item update happen only when force is
     * false, while the overlay and focus view are updated every time the call gets past that
     * check.
     */
    fun setNoseSelected(selected: Boolean, force:Boolean = false) {
        if(!force) {
            if (noseItem?.isSelected == selected) {
                return
            }
            noseItem?.setItemSelected(selected)
        }
        val visible = selected
        noseImage?.visibility = if (visible) View.VISIBLE else View.GONE
        focusView?.setSelectNose(visible)
    }

    /**
     * Runs on every layout pass, including ones where changed is false, so the shapes are
     * recomputed and resent each time.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Children must be laid out first so that faceImage reports its real width and height to
        // scaleX and scaleY.
        super.onLayout(changed, left, top, right, bottom)
        updateFocusPaths()
        // Areas are passed in a fixed order (forehead, eye, nose, mouth, cheek, chin, jawline,
        // neck); any of them may be null if its item is missing.
        focusView?.setFocusShapes(
            foreheadArea,
            eyeArea,
            noseArea,
            mouthArea,
            cheekArea,
            chinArea,
            jawlineArea,
            neckArea
        )
    }
}
