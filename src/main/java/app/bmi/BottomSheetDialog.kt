/*
 * Base for dialogs whose sheet slides up from the bottom over a fading mask. Subclasses supply the
 * layout and the intents passed back. onCreate inflates the layout and binds views and click
 * handlers. onStart styles the window, and show starts the mask fade and the slide-in once the
 * views are laid out. A button click sets the shared dismissing flag, calls the Listener and
 * starts the slide-out; only when that animation ends does HideEndListener call finishDismiss,
 * which reports onDismiss and closes the window.
 */
package app.bmi

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import androidx.constraintlayout.widget.ConstraintLayout
import app.settings.AppPrefs
import app.settings.MathUtils2
import app.settings.MathUtils
import display.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.NAVIGATION_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPadding
import yoga.beginners.workout.dailyyoga.weightloss.utils.setupFullScreenDialog

abstract class BottomSheetDialog(context: Context) : Dialog(context, R.style.CustomBottomSheetDialogTheme) {
    private var listener: Listener? = null
    private lateinit var container: ConstraintLayout
    private lateinit var maskView: View
    /**
     * True while the slide-in runs, and from a button click until the slide-out ends; the click
     * handlers ignore taps while it is set, so a double tap cannot fire two callbacks.
     */
    private var dismissing: Boolean = false
    private lateinit var cancelButton: ConstraintLayout
    private lateinit var saveButton: ConstraintLayout
    private lateinit var closeButton: ConstraintLayout
    /**
     * Screen height in pixels, used as the start and end offset so the sheet begins and ends
     * wholly below the visible area.
     */
    private val slideOffset: Int = ScreenUtils.getScreenHeight(context)
    
    abstract fun getLayoutResId(): Int
    abstract fun getPrimaryIntent(): Intent?
    abstract fun getSecondaryIntent(): Intent?
    
    interface Listener {
        fun onDismiss()
        fun onCancel(intent: Intent?)
        fun onResult(intent: Intent?)
    }
    
    interface Hook
    
    override fun onStart() {
        super.onStart()
        setupWindow()
    }
    
    override fun show() {
        super.show()
        // Blocks the buttons during the slide-in; ShowEndListener clears the flag when the sheet
        // arrives.
        dismissing = true
        animateIn()
    }
    
    override fun dismiss() {
        // Does not call super here: the window stays open until the slide-out ends and
        // HideEndListener calls finishDismiss.
        animateOut()
    }
    
    open fun bindViews() {
        // Views are matched by id, not by field name: cl_root leads to onCancelClick, cl_cancel to
        // the primary action and cl_save to the secondary one.
        cancelButton = findViewById(R.id.cl_root)
        container = findViewById(R.id.cl_container)
        saveButton = findViewById(R.id.cl_cancel)
        closeButton = findViewById(R.id.cl_save)
        maskView = findViewById(R.id.bg_mask)
    }
    
    open fun resetMask() {
        maskView.alpha = 0.0f
    }
    
    private fun setupWindow() {
        setupFullScreenDialog(this, true, true, false)
        window?.apply {
            val params = attributes
            // No window animation and no system dim, since the sheet and maskView animate
            // themselves.
            params.windowAnimations = 0
            setDimAmount(0.0f)
            setGravity(Gravity.BOTTOM)
            attributes = params
        }
        
        container.applyPadding(NAVIGATION_TYPE)
    }
    
    private fun animateIn() {
        postFadeIn()
        // Posted so the slide starts after the container has been measured and laid out.
        container.post { slideIn() }
    }
    
    private fun postFadeIn() {
        maskView.post { fadeIn() }
    }
    
    private fun slideIn() {
        container.translationY = slideOffset.toFloat()
        container.visibility = View.VISIBLE
        container.animate()?.run {
            translationY(0f)
            duration = 300
            setListener(ShowEndListener(this@BottomSheetDialog))
            start()
        }
    }
    
    private fun animateOut() {
        postFadeOut()
        container.post { slideOutSheet() }
    }
    
    private fun slideOutSheet() {
        try {
            container.animate()?.run {
                translationY(slideOffset.toFloat())
                setListener(HideEndListener(this@BottomSheetDialog))
                duration = 300
                start()
            }
        } catch (th: Throwable) { 
            th.printStackTrace() 
        }
    }
    
    private fun onBackgroundClick(v: View) {
        // Do nothing
    }
    
    private fun onCancelClick(v: View) {
        if (!dismissing) {
            dismissing = true
            dismiss()
        }
    }
    
    private fun onPrimaryClick(v: View) {
        if (!dismissing) {
            dismissing = true
            // The primary button reports through onCancel, passing the subclass's primary intent.
            listener?.onCancel(getPrimaryIntent())
            dismiss()
        }
    }
    
    private fun onSecondaryClick(v: View) {
        if (!dismissing) {
            dismissing = true
            listener?.onResult(getSecondaryIntent())
            dismiss()
        }
    }
    
    private fun postFadeOut() {
        maskView.post { fadeOut() }
    }
    
    private fun fadeOut() {
        maskView.animate()?.apply {
            alpha(0f)
            duration = 300
            // The mask starts fading 100 ms after this call and then runs for 300 ms.
            setStartDelay(100)
            start()
        }
    }
    
    private fun fadeIn() {
        maskView.alpha = 0f
        maskView.visibility = View.VISIBLE
        maskView.animate()?.apply {
            alpha(1f)
            duration = 300
            start()
        }
    }
    
    open fun bindListeners() {
        cancelButton.setOnClickListener { v -> onCancelClick(v) }
        // Giving the container its own handler means taps on the sheet are consumed there rather
        // than passed up to a parent's click handler.
        container.setOnClickListener { v -> onBackgroundClick(v) }
        saveButton.setOnClickListener { v -> onPrimaryClick(v) }
        closeButton.setOnClickListener { v -> onSecondaryClick(v) }
    }
    
    open fun onHidden() { }
    
    /**
     * bindViews must run before bindListeners, resetMask and onStart's setupWindow, because they
     * all touch the lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutResId())
        bindViews()
        bindListeners()
        resetMask()
    }
    
    /**
     * Reports to the listener, then calls Dialog.dismiss directly, skipping this class's animated
     * override.
     */
    fun finishDismiss() {
        listener?.onDismiss()
        super.dismiss()
    }
    
    /**
     * Scales by ten before rounding and divides by ten after, so the rounding applies at the first
     * decimal place.
     */
    fun roundToOneDecimal(value: Float): Float {
        return MathUtils.round(value * 10) / 10.0f
    }
    
    fun setListener(listener: Listener?) {
        this.listener = listener
    }
    
    fun getSavedHeight(): Float = MathUtils2.getHeight(context)
    fun getSavedHeightUnit(): Int = AppPrefs.getHeightUnit(context)
    fun getSavedWeight(): Float = MathUtils2.getWeight(context)
    fun getSavedWeightUnit(): Int = AppPrefs.getWeightUnit(context)
    
    /**
     * Runs when the slide-out ends. It clears the flag and detaches itself from the container's
     * reused animator, so later animations do not call it again. Then it closes the dialog.
     */
    class HideEndListener(private val dialog: BottomSheetDialog) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            try {
                dialog.dismissing = false
                dialog.container.animate()?.setListener(null)
                dialog.finishDismiss()
            } catch (e: Exception) { 
                e.printStackTrace() 
            }
        }
    }
    
    /**
     * Runs when the slide-in ends: it re-enables clicks, calls the onHidden hook and detaches
     * itself from the animator.
     */
    class ShowEndListener(private val dialog: BottomSheetDialog) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            try {
                dialog.dismissing = false
                dialog.onHidden()
                dialog.container.animate()?.setListener(null)
            } catch (e: Exception) { 
                // Ignore
            }
        }
    }
}
