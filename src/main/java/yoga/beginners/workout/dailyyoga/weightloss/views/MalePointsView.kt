/*
 * Inflates a body figure layout and reveals marker images on it for the names passed in. The five
 * ImageView fields are looked up once after inflation, and showPoints only ever switches them to
 * VISIBLE.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R

class MalePointsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Property initializers and init blocks run in textual order, so this inflation must stay
        // above the findViewById fields below, or they would find nothing.
        LayoutInflater.from(context).inflate(R.layout.item_male, this, true)
    }

    private val armPoint = findViewById<ImageView>(R.id.arm_point)
    private val spinePoint = findViewById<ImageView>(R.id.spine_point)
    private val bellyPoint = findViewById<ImageView>(R.id.belly_point)
    private val hipPoint = findViewById<ImageView>(R.id.hip_point)
    private val legPoint = findViewById<ImageView>(R.id.leg_point)

    /**
     * Each string is compared against five decoded keys, and the first equal branch wins. A string
     * that matches none of them reveals all five markers. Nothing here hides a marker, so points
     * shown by earlier calls stay visible.
     */
    fun showPoints(pointsList: List<String>) {
        pointsList.forEach { points ->
            when (points) {
                StringDecoder.decode("", "") -> armPoint.visibility = View.VISIBLE
                StringDecoder.decode("", "") -> hipPoint.visibility = View.VISIBLE
                StringDecoder.decode("", "") -> legPoint.visibility = View.VISIBLE
                StringDecoder.decode("", "") -> bellyPoint.visibility = View.VISIBLE
                StringDecoder.decode("", "") -> spinePoint.visibility = View.VISIBLE
                else -> {
                    armPoint.visibility = View.VISIBLE
                    bellyPoint.visibility = View.VISIBLE
                    spinePoint.visibility = View.VISIBLE
                    hipPoint.visibility = View.VISIBLE
                    legPoint.visibility = View.VISIBLE
                }
            }
        }
    }
}
