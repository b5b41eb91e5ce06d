/*
 * A two-option vertical toggle: a top and a bottom unit label, with an image bar behind the chosen
 * one. When mSelect is true the top label is chosen. The bar's translationY is then 0, or half the
 * view height when the bottom label is chosen, and updateTextColor recolors both labels from the
 * same flag. Tapping the unchosen label flips mSelect, tells the listener, animates the bar and
 * recolors. setUnits and setSelect change the state silently and move the bar without animation.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R

class UnitSelectBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs) {
    /**
     * True selects the top unit and false the bottom one. Every positioning and color step reads
     * this flag.
     */
    private var mSelect: Boolean = true
    private val mSelectBar: ImageView
    private val mTopUnitText: TextView
    private val mBottomUnitText: TextView
    private var mUnitSelectListener: OnUnitSelectListener? = null

    init {
        inflate(context, R.layout.unit_select_bar, this)
        mSelectBar = findViewById(R.id.iv_select_bar)
        mTopUnitText = findViewById(R.id.tv_top_unit)
        mBottomUnitText = findViewById(R.id.tv_bottom_unit)
        // Posted so the offset is computed after layout, when this view's height is known. For
        // example, a height of 80 puts the bar at 40 for the bottom unit.
        mSelectBar.post {
            if (mSelect) {
                mSelectBar.translationY = 0f
            } else {
                mSelectBar.translationY = this.height / 2.0f
            }
        }
        updateTextColor()
        // The guard makes a tap on the label that is already chosen do nothing, so the listener
        // fires only on real changes.
        mTopUnitText.setOnClickListener {
            if (!mSelect) {
                mSelect = true
                mUnitSelectListener?.onUnitSelected(mSelect)
                slideBarUp()
                updateTextColor()
            }
        }
        mBottomUnitText.setOnClickListener {
            if (mSelect) {
                mSelect = false
                mUnitSelectListener?.onUnitSelected(mSelect)
                slideBarDown()
                updateTextColor()
            }
        }
    }

    /**
     * Replaces both labels, the state and the listener in one call. The listener is not invoked
     * here.
     */
    fun setUnits(
        topUnit: String,
        bottomUnit: String,
        select: Boolean,
        unitSelectListener: OnUnitSelectListener?,
    ) {
        mTopUnitText.text = topUnit
        mBottomUnitText.text = bottomUnit
        this.mSelect = select
        this.mUnitSelectListener = unitSelectListener
        mSelectBar.post {
            if (mSelect) {
                mSelectBar.translationY = 0f
            } else {
                mSelectBar.translationY = this.height / 2.0f
            }
        }
        updateTextColor()
    }

    fun setOnUnitSelectListener(onUnitSelectListener: OnUnitSelectListener) {
        mUnitSelectListener = onUnitSelectListener
    }

    interface OnUnitSelectListener {
        fun onUnitSelected(select: Boolean)
    }

    /**
     * Snaps the bar into place without animation and without notifying the listener.
     */
    fun setSelect(select: Boolean) {
        this.mSelect = select
        mSelectBar.post {
            if (mSelect) {
                mSelectBar.translationY = 0f
            } else {
                mSelectBar.translationY = this.height / 2.0f
            }
        }
        updateTextColor()
    }

    private fun slideBarUp() {
        mSelectBar.post {
            val start = this.height / 2.0f
            val end = 0f
            animatorUnitBar(start, end)
        }
    }

    private fun slideBarDown() {
        mSelectBar.post {
            val start = 0f
            val end = this.height / 2.0f
            animatorUnitBar(start, end)
        }
    }

    /**
     * Animates the property named by the decoded string on the bar, from start to end over 100 ms.
     */
    private fun animatorUnitBar(start: Float, end: Float) {
        val animator = ObjectAnimator.ofFloat(
            mSelectBar,
            StringDecoder.decode("", ""),
            start, end
        )
        animator.duration = 100
        animator.start()
    }

    /**
     * The chosen label uses color_unit_select and the other uses color_unit_unselect, both
     * resolved against the current theme.
     */
    private fun updateTextColor() {
        if (mSelect) {
            mTopUnitText.setTextColor(
                resources.getColor(
                    R.color.color_unit_select,
                    context.theme
                )
            )
            mBottomUnitText.setTextColor(
                resources.getColor(
                    R.color.color_unit_unselect,
                    context.theme
                )
            )
        } else {
            mTopUnitText.setTextColor(
                resources.getColor(
                    R.color.color_unit_unselect,
                    context.theme
                )
            )
            mBottomUnitText.setTextColor(
                resources.getColor(
                    R.color.color_unit_select,
                    context.theme
                )
            )
        }
    }

}
