/*
 * The horizontal counterpart of the unit toggle: left and right labels with a bar view. The bar's
 * translationX is 0 when mSelect is true (left chosen) and half the view width when it is false.
 * Tapping the unchosen label flips the flag, notifies the listener, slides the bar and recolors.
 * setUnits and setSelect snap the bar after layout without notifying, and setSelectAnim slides it
 * without notifying.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R

class UnitSelectBarH @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    private var mSelect: Boolean = true
    private val mSelectBar: View
    private val mLeftUnitText: TextView
    private val mRightUnitText: TextView

    init {
        inflate(context, R.layout.unit_select_bar_h, this)
        mSelectBar = findViewById(R.id.select_bar)
        mLeftUnitText = findViewById(R.id.tv_left_unit)
        mRightUnitText = findViewById(R.id.tv_right_unit)
        // Deferred with post so the width has been measured. For example, with a width of 200 the
        // bar rests at 100 for the right unit.
        mSelectBar.post {
            if (mSelect) {
                mSelectBar.translationX = 0f
            } else {
                mSelectBar.translationX = this.width / 2.0f
            }
        }
        updateTextColor()
        // The listener field is declared below this block, and its null initializer runs after
        // init finishes. This handler reads the field only at click time.
        mLeftUnitText.setOnClickListener {
            if (!mSelect) {
                mSelect = true
                mUnitSelectListener?.onUnitSelected(mSelect)
                slideBarLeft()
                updateTextColor()
            }
        }
        mRightUnitText.setOnClickListener {
            if (mSelect) {
                mSelect = false
                mUnitSelectListener?.onUnitSelected(mSelect)
                slideBarRight()
                updateTextColor()
            }
        }
    }

    /**
     * Sets the texts, state and listener together. The new listener is not called for this initial
     * state.
     */
    fun setUnits(
        leftUnit: String,
        rightUnit: String,
        select: Boolean,
        unitSelectListener: OnUnitSelectListener?,
    ) {
        mLeftUnitText.text = leftUnit
        mRightUnitText.text = rightUnit
        this.mSelect = select
        this.mUnitSelectListener = unitSelectListener
        mSelectBar.post {
            if (mSelect) {
                mSelectBar.translationX = 0f
            } else {
                mSelectBar.translationX = this.width / 2.0f
            }
        }
        updateTextColor()
    }

    /**
     * Stays null until setUnits or setOnUnitSelectListener supplies a listener. While it is null,
     * clicks only move the bar and recolor.
     */
    private var mUnitSelectListener: OnUnitSelectListener? = null

    fun setOnUnitSelectListener(onUnitSelectListener: OnUnitSelectListener) {
        mUnitSelectListener = onUnitSelectListener
    }

    interface OnUnitSelectListener {
        fun onUnitSelected(select: Boolean)
    }

    fun setSelect(select: Boolean) {
        this.mSelect = select
        mSelectBar.post {
            if (mSelect) {
                mSelectBar.translationX = 0f
            } else {
                mSelectBar.translationX = this.width / 2.0f
            }
        }
        updateTextColor()
    }

    /**
     * Returns early when the state is unchanged, so no animation replays. Otherwise it slides the
     * bar and recolors, but unlike a tap it does not call the listener.
     */
    fun setSelectAnim(select: Boolean) {
        if (this.mSelect == select) {
            return
        }
        this.mSelect = select
        if (mSelect) {
            slideBarLeft()
        } else {
            slideBarRight()
        }
        updateTextColor()
    }

    /**
     * Posts an animation from half the width back to 0. It always starts from that fixed point,
     * not from the bar's current offset.
     */
    private fun slideBarLeft() {
        mSelectBar.post {
            val start = this.width / 2.0f
            val end = 0f
            animatorUnitBar(start, end)
        }
    }

    private fun slideBarRight() {
        mSelectBar.post {
            val start = 0f
            val end = this.width / 2.0f
            animatorUnitBar(start, end)
        }
    }

    /**
     * Runs a 100 ms float animation of the property named by the decoded string on the bar view.
     */
    private fun animatorUnitBar(start: Float, end: Float) {
        val animator = ObjectAnimator.ofFloat(
            mSelectBar,
            StringDecoder.decode("", ""),
            start,
            end
        )
        animator.duration = 100
        animator.start()
    }

    /**
     * When mSelect is true, the left label gets color_unit_select and the right one
     * color_unit_unselect; when it is false, the colors are reversed.
     */
    private fun updateTextColor() {
        if (mSelect) {
            mLeftUnitText.setTextColor(
                resources.getColor(
                    R.color.color_unit_select,
                    context.theme
                )
            )
            mRightUnitText.setTextColor(
                resources.getColor(
                    R.color.color_unit_unselect,
                    context.theme
                )
            )
        } else {
            mLeftUnitText.setTextColor(
                resources.getColor(
                    R.color.color_unit_unselect,
                    context.theme
                )
            )
            mRightUnitText.setTextColor(
                resources.getColor(
                    R.color.color_unit_select,
                    context.theme
                )
            )
        }
    }

}
