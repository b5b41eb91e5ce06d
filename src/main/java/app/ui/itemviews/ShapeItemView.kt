/*
 * Shows one ShapeItem as a card with an image and a title, whose selected look follows a single
 * selected field. bindItem copies the item's flag, title and image, then pushes the flag to the
 * container, title and border. setSelectedWithAnim does the same from a flag given by the caller
 * and can pulse the card before calling back the OnShapeClickListener. The view sets no click
 * handler of its own, so selection is driven from outside.
 */
package app.ui.itemviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.StringDecoder
import app.ui.adapters.ShapeAdapter.OnShapeClickListener
import locale.LocaleHelper
import spacing.ShapeItem
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.ShadowConstraintLayout

class ShapeItemView : LinearLayout {

    /**
     * Exposed publicly; its border and selected state mirror the selected field.
     */
    var itemCl: ShadowConstraintLayout? = null
    private var titleView: TextView? = null
    private var shapeView: ImageView? = null

    private var selected = false

    constructor(context: Context) : super(context) {
        LocaleHelper.isRtl(context)
        inflate(context, R.layout.shape_item_view, this)
        bindViews()
        // selected is still false here, so the card starts unselected until it is bound.
        initState()
    }

    // Short pulse on the pressed view, then notifies the callback
    private fun animatePress(view: View?, onPressCallback: OnShapeClickListener?) {
        // With a null view the method returns early, so the callback is never invoked.
        view ?: return
        val firstAnimator = ObjectAnimator
            .ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.9f, 1.0f)
        val secondAnimator = ObjectAnimator
            .ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.9f, 1.0f)
        // Both animators run 1.0 to 0.9 to 1.0 together for 350 ms on properties named by
        // StringDecoder.
        AnimatorSet().apply {
            duration = 350L
            interpolator = DecelerateInterpolator()
            playTogether(firstAnimator, secondAnimator)
            start()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                   // The callback fires only after the pulse ends, so the caller's click handling
                   // waits about 350 ms.
                   onPressCallback?.onShapeClick()
                }
            })
        }
    }


    /**
     * Stores the flag only; the selection visuals are refreshed by setSelectState in bindItem.
     */
    private fun applyData(data: ShapeItem) {
        selected = data.isSelected
        titleView?.text = data.title
        shapeView?.setImageResource(data.shapeImgRes)
    }

    private fun bindViews() {
        itemCl = findViewById(R.id.item_cl)
        titleView = findViewById(R.id.title_tv)
        shapeView = findViewById(R.id.shape_iv)
    }

    private fun initState() {
        updateContainerSelected()
        updateTitleSelected()
        updateBorder()
    }

    private fun updateContainerSelected() {
        itemCl?.isSelected = selected
    }

    private fun updateTitleSelected() {
        titleView?.isSelected = selected
    }

    fun bindItem(data: ShapeItem) {
        applyData(data)
        // Reapplies the flag that applyData just loaded, without animation or callback.
        setSelectState(selected)
    }

    /**
     * Updates the visuals first. With animate false, the OnShapeClickListener is never called.
     */
    fun setSelectedWithAnim(selected: Boolean, animate: Boolean, onShapeClickListener: OnShapeClickListener?) {
        this.selected = selected
        updateContainerSelected()
        updateTitleSelected()
        updateBorder()
        if (animate) {
            animatePress(itemCl, onShapeClickListener)
        }
    }

    /**
     * Public, so callers can refresh just the border from the current field.
     */
    fun updateBorder() {
        itemCl?.setHasBorder(selected)
    }

    /**
     * Performs the same three updates as setSelectedWithAnim, without the pulse or the callback.
     */
    fun setSelectState(selected: Boolean) {
        this.selected = selected
        updateContainerSelected()
        updateTitleSelected()
        updateBorder()
    }
}
