/*
 * Shows three dot images and marks one of them as selected by swapping drawables. The layout is
 * inflated into this view in init and its three image views are looked up once. selectIndicator
 * then clears all three before setting the chosen one, so at most one is ever drawn selected.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import yoga.beginners.workout.dailyyoga.weightloss.R

class UserCommentIndicator(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var leftIndicator: ImageView? = null
    private var rightIndicator: ImageView? = null
    private var midIndicator: ImageView? = null

    init {
        View.inflate(context, R.layout.user_comment_indicator, this)
        bindViews()
        initIndicators()
    }

    private fun bindViews() {
        leftIndicator = findViewById(R.id.left_iv)
        rightIndicator = findViewById(R.id.right_iv)
        midIndicator = findViewById(R.id.mid_iv)
    }

    private fun initIndicators() {
        resetIndicators()
    }

    /**
     * Index 0 selects the left image, 1 the middle one and 2 the right one; any other value,
     * including a negative one, leaves all three unselected.
     */
    fun selectIndicator(index: Int) {
        when (index) {
            0 -> {
                resetIndicators()
                leftIndicator?.setImageResource(R.drawable.ic_indicator_select)
            }
            1 -> {
                resetIndicators()
                midIndicator?.setImageResource(R.drawable.ic_indicator_select)
            }
            2 -> {
                resetIndicators()
                rightIndicator?.setImageResource(R.drawable.ic_indicator_select)
            }
            else -> resetIndicators()
        }
    }

    /**
     * The safe calls mean a missing view id is skipped rather than failing.
     */
    fun resetIndicators() {
        leftIndicator?.setImageResource(R.drawable.ic_indicator_unselect)
        rightIndicator?.setImageResource(R.drawable.ic_indicator_unselect)
        midIndicator?.setImageResource(R.drawable.ic_indicator_unselect)
    }
}
