/*
 * Shows a transient banner overlay inside a given ViewGroup. show inflates the banner layout, sets
 * the icon and text, adds the view full-size on top, and starts animateIn after layout. The
 * message then slides down while a mask fades in over 300 ms. HideListener waits 2000 ms and then
 * slides the message back up and fades the mask. RemoveListener detaches the overlay when that
 * finishes. The alert, success and notice variants differ only in the icon passed to show.
 */
package app.toast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.common.StringDecoder

import yoga.beginners.workout.dailyyoga.weightloss.R

object MessageBanner {
    /**
     * Returns 0 for a null context or when getIdentifier finds no resource (id 0); otherwise
     * returns the dimension's size in pixels.
     */
    private fun getStatusBarHeight(context: Context?): Int {
        if (context == null) return 0

        val resourceId = context.resources.getIdentifier(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    fun showAlert(context: Context?, parentView: ViewGroup, message: String?, isVisibleTop: Boolean) {
        show(context, parentView, message, R.drawable.icon_toast_alert, isVisibleTop)
    }

    fun showSuccess(context: Context?, parentView: ViewGroup, message: String?, isVisibleTop: Boolean) {
        show(context, parentView, message, R.drawable.icon_toast_success, isVisibleTop)
    }

    fun showNotice(context: Context?, parentView: ViewGroup, message: String?, isVisibleTop: Boolean) {
        show(context, parentView, message, R.drawable.icon_toast_notice, isVisibleTop)
    }

    fun show(
        context: Context?,
        parentView: ViewGroup,
        message: String?,
        icon: Int,
        isVisibleTop: Boolean
    ) {
        // If the parent already holds a view with this id, the call is dropped, so overlapping
        // requests do not stack banners.
        val myLayout = parentView.findViewById<View>(R.id.ly_my_message)
        if (myLayout != null) {
            return
        }

        // Inflating with a null root gives the view its layout params only on addView; the width
        // and height are set to MATCH_PARENT after that.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_top_message, null)

        val iconView = view.findViewById<ImageView>(R.id.iv_icon)
        val messageView = view.findViewById<TextView>(R.id.tv_msg)
        val msgLayout = view.findViewById<View>(R.id.ly_msg)

        if (isVisibleTop) {
            val notificationView = view.findViewById<View>(R.id.view_notification)
            // When isVisibleTop is true, a null context throws here through the !!; the spacer
            // takes the height from getStatusBarHeight.
            notificationView.layoutParams.height = getStatusBarHeight(context!!)
        }

        iconView.setImageResource(icon)
        messageView.text = message

        val maskView = view.findViewById<View>(R.id.bg_mask)

        parentView.addView(view)
        view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        view.bringToFront()

        msgLayout.visibility = View.VISIBLE
        // Posting defers the animation until after layout, so msgLayout.height is measured when
        // animateIn reads it.
        view.post {
            animateIn(msgLayout, maskView, parentView, view)
        }
    }

    private fun animateIn(msgLayout: View, mask: View, parentView: ViewGroup, view: View) {
        // The message starts one full height above its place; for example, height 120 gives y =
        // -120, and animating translationY to 0 brings it back down.
        msgLayout.y = -msgLayout.height.toFloat()
        msgLayout.alpha = 1.0f
        msgLayout.visibility = View.VISIBLE

        mask.alpha = 0.0f
        mask.visibility = View.VISIBLE
        mask.animate().alpha(1.0f).setDuration(300).start()

        val animator = msgLayout.animate()
            .translationY(0.0f)
            .setDuration(300)
        animator.setListener(HideListener(msgLayout, mask, parentView, view))
        animator.start()
    }

    /**
     * Fires when the slide-in ends, then schedules the slide-out on the main looper 2000 ms later.
     */
    class HideListener(
        private val msgLayout: View,
        private val mask: View,
        private val parentView: ViewGroup,
        private val view: View
    ) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // A view's animator keeps its listener, so it is cleared here or later animations on
            // msgLayout would fire this listener again.
            msgLayout.animate().setListener(null)

            Handler(Looper.getMainLooper()).postDelayed(
                { animateOut() },
                2000
            )
        }

        private fun animateOut() {
            mask.animate()
                .alpha(0f)
                .setDuration(300)
                .start()

            // Slides up by the message's own height, and RemoveListener runs once this completes.
            msgLayout.animate()
                .translationY(-(msgLayout.height.toFloat()))
                .setDuration(300)
                .setListener(RemoveListener(msgLayout, parentView, view))
                .start()
        }
    }

    class RemoveListener(
        private val msgLayout: View,
        private val parentView: ViewGroup,
        private val view: View
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // The listener is cleared first so that later animations on msgLayout do not repeat
            // the removal.
            msgLayout.animate().setListener(null)
            parentView.removeView(view)
        }
    }

}
