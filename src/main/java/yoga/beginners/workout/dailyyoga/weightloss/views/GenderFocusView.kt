/*
 * Shows a body figure with ten point overlays and turns on the overlays selected by a list of
 * keys. The constructor inflates item_gender_focus_selected into this view and looks up the figure
 * and its points. When WorkoutProgressUtils.isMale returns true, it switches all eleven images to
 * male drawables; otherwise the layout's own images remain. setVisibleParts only ever sets points
 * to VISIBLE, so points shown by an earlier call stay shown.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import app.settings.WorkoutProgressUtils
import yoga.beginners.workout.dailyyoga.weightloss.R

class GenderFocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * All are non-null and assigned in init. Each id must be present in the inflated layout, or
     * the null check on assignment throws.
     */
    private val goalPersonImg: ImageView
    private val facePoint: ImageView
    private val neckPoint: ImageView
    private val armPoint: ImageView
    private val breastPoint: ImageView
    private val backPoint: ImageView
    private val bellyPoint: ImageView
    private val legPoint: ImageView
    private val buttocksPoint: ImageView
    private val lowerBackPoint: ImageView
    private val kneesPoint: ImageView

    init {
        // attachToRoot true adds the inflated views under this ConstraintLayout, so findViewById
        // on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.item_gender_focus_selected, this, true)
        goalPersonImg = findViewById(R.id.goal_person_img)
        facePoint = findViewById(R.id.face_point)
        neckPoint = findViewById(R.id.neck_point)
        armPoint = findViewById(R.id.arm_point)
        breastPoint = findViewById(R.id.breast_point)
        backPoint = findViewById(R.id.back_point)
        bellyPoint = findViewById(R.id.bally_point)
        legPoint = findViewById(R.id.leg_point)
        buttocksPoint = findViewById(R.id.buttocks_point)
        lowerBackPoint = findViewById(R.id.lower_back_point)
        kneesPoint = findViewById(R.id.knees_point)
        // Checked once at construction; an existing view keeps the images chosen here.
        if (WorkoutProgressUtils.isMale(context)) {
            goalPersonImg.setImageResource(R.drawable.ic_male_r)
            facePoint.setImageResource(R.drawable.ic_male_r_face)

            neckPoint.setImageResource(R.drawable.ic_male_r_neck)
            armPoint.setImageResource(R.drawable.ic_male_r_arm)
            breastPoint.setImageResource(R.drawable.ic_male_r_breast)
            backPoint.setImageResource(R.drawable.ic_male_r_back)
            bellyPoint.setImageResource(R.drawable.ic_male_r_belly)
            legPoint.setImageResource(R.drawable.ic_male_r_leg)
            buttocksPoint.setImageResource(R.drawable.ic_male_r_hip)
            lowerBackPoint.setImageResource(R.drawable.ic_male_r_lower_back)
            kneesPoint.setImageResource(R.drawable.ic_male_r_knee)
        }
    }

    /**
     * Each key is compared in order against ten decoded keys, and the first equal one makes its
     * point visible. A key that matches none of them makes all ten points visible. An empty list
     * changes nothing, and duplicate keys have no further effect. Example: a list holding the
     * breastPoint key and one unmatched value ends with all ten points visible.
     */
    fun setVisibleParts(parts: List<String>) {
        for (part in parts) {
            when (part) {
                // These branch conditions are calls rather than constants, so they are evaluated
                // again for every key in the list.
                StringDecoder.decode("", "") -> breastPoint.visibility = VISIBLE
                StringDecoder.decode("", "") -> backPoint.visibility = VISIBLE
                StringDecoder.decode("", "") -> armPoint.visibility = VISIBLE
                StringDecoder.decode("", "") -> legPoint.visibility = VISIBLE
                StringDecoder.decode("", "") -> bellyPoint.visibility = VISIBLE
                StringDecoder.decode("", "") -> buttocksPoint.visibility = VISIBLE
                StringDecoder.decode("", "") -> kneesPoint.visibility = VISIBLE
                StringDecoder.decode("", "") -> lowerBackPoint.visibility = VISIBLE
                StringDecoder.decode("", "") -> facePoint.visibility = VISIBLE
                StringDecoder.decode("", "") -> neckPoint.visibility = VISIBLE
                else -> {
                    neckPoint.visibility = VISIBLE
                    armPoint.visibility = VISIBLE
                    backPoint.visibility = VISIBLE
                    legPoint.visibility = VISIBLE
                    lowerBackPoint.visibility = VISIBLE
                    facePoint.visibility = VISIBLE
                    breastPoint.visibility = VISIBLE
                    bellyPoint.visibility = VISIBLE
                    buttocksPoint.visibility = VISIBLE
                    kneesPoint.visibility = VISIBLE
                }
            }
        }

    }
}
