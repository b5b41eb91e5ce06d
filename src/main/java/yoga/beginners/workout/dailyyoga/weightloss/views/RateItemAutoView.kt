/*
 * Inflates a layout holding a title and a description and fills both from string resource ids
 * passed to setTexts.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import yoga.beginners.workout.dailyyoga.weightloss.R

class RateItemAutoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView

    init {
        inflate(context, R.layout.item_rate_auto, this)
        titleView = findViewById(R.id.title_tv)
        descriptionView = findViewById(R.id.des_tv)
    }

    fun setTexts(titleRes: Int, descRes: Int) {
        // An id of 0 or below is skipped, so that text keeps whatever the layout or an earlier
        // call set.
        if (titleRes > 0) {
            titleView.text = context.getString(titleRes)
        }
        if (descRes > 0) {
            descriptionView.text = context.getString(descRes)
        }
    }
}
