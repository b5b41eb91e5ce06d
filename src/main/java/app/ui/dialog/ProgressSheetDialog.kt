/*
 * Shows a full-height bottom sheet that runs a consent check when a retry button is pressed and
 * closes when a close button is pressed. The base class calls setupContent from onCreate, which
 * inflates the layout and wires the four buttons. A retry calls performAction, which passes a
 * listener to GdprManager.checkConsent. That listener's onLoading opens one blocking loading
 * dialog, and its onFinished closes both dialogs. The progressDialog field is the state these
 * callbacks share.
 */
package app.ui.dialog

import gdpr.listener.SettingListener
import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import gdpr.consent.GdprManager
import gdpr.consent.Ids
import gdpr.consent.Layouts
import gdpr.consent.Strings
import gdpr.consent.Themes

/**
 * Full-screen bottom sheet dialog offering to retry the consent check or close.
 *
 * - description text
 * - close buttons
 * - retry buttons (a loading dialog is shown while the check runs;
 *   a toast is shown if it fails)
 * - swiping the sheet down cancels it
 *
 * Usage:
 * ```
 * ProgressSheetDialog.create(activity, isDarkTheme).show()
 * ```
 */
internal class ProgressSheetDialog(
    /**
     * Activity context for showing dialogs.
     */
    private val activity: Activity,
    isDarkTheme: Boolean
) : BaseBottomSheetDialog(
    context = activity,
    themeMode = if (isDarkTheme) Themes.DARK else Themes.LIGHT
) {

    /**
     * Holds at most one loading dialog: showLoadingDialog skips when it is non-null, and
     * onFinished clears it so a later check can show one again.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Start (or retry) the consent check via [GdprManager.checkConsent].
     */
    private fun performAction() {
        // Each retry press starts a new check; the labeled this points the callbacks at this
        // dialog rather than at the anonymous listener.
        GdprManager.checkConsent(
            activity,
            object : SettingListener {

                override fun onLoading() {
                    this@ProgressSheetDialog.showLoadingDialog()
                }

                // The sheet is dismissed before the loading dialog, and the field is set to null
                // afterwards.
                override fun onFinished(success: Boolean) {
                    // Close this sheet and the loading dialog
                    this@ProgressSheetDialog.dismiss()
                    progressDialog?.dismiss()
                    progressDialog = null
                    // Show error toast only on failure
                    if (!success) {
                        // The toast uses the dialog's context, so it still shows after the sheet
                        // has been dismissed.
                        Toast.makeText(
                            this@ProgressSheetDialog.context,
                            this@ProgressSheetDialog.context.getString(Strings.failureMessage),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        )
    }

    private fun onCloseClicked(v: View) = dismiss()
    private fun onRetryClicked(v: View) { performAction() }
    private fun onRetryAltClicked(v: View) { performAction() }
    private fun onCloseAltClicked(v: View) = dismiss()

    private fun showLoadingDialog() {
        // Skips creating a dialog when one is already open or the activity is destroyed.
        if (progressDialog != null || activity.isDestroyed) return

        val dialog = ProgressDialog(activity)
        dialog.setMessage(activity.getString(Strings.loadingMessage))
        // The loading dialog cannot be backed out of, so only onFinished closes it.
        dialog.setCancelable(false)
        dialog.show()
        progressDialog = dialog
    }

    override fun setupContent() {

        setCancelable(true)
        // The layout must be set before the findViewById lookups below, or they would all return
        // null and no listener would be attached.
        setContentView(Layouts.progressSheet)

        // Description text
        findViewById<TextView>(Ids.description)?.let { descriptionTextView ->
            descriptionTextView.text = descriptionTextView.context.getString(
                Strings.descriptionFormat,
                descriptionTextView.context.getString(Strings.descriptionSubject)
            )
        }

        // Close button
        findViewById<View>(Ids.closeButton)?.setOnClickListener { v ->
            onCloseClicked(v)
        }

        // Retry
        findViewById<View>(Ids.retryButton)?.setOnClickListener { v -> onRetryClicked(v) }
        // The alternate retry and close buttons behave exactly like the main ones.
        findViewById<View>(Ids.retryAltButton)?.setOnClickListener { v -> onRetryAltClicked(v) }
        // Close
        findViewById<View>(Ids.closeAltButton)?.setOnClickListener { v -> onCloseAltClicked(v) }
    }

    override fun onStart() {
        super.onStart()
        // Reassigning the attributes is what applies the match-parent width and height to the
        // window.
        window?.attributes?.let { layoutParams ->
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            window?.attributes = layoutParams
        }
    }

    /**
     * The base class's default applySystemBarInsets pads and margins this view, and falls back to
     * the sheet's first child when it is null.
     */
    override fun findContainerView(): View? = findViewById(Ids.container)

    override fun configureBottomSheet(bottomSheet: FrameLayout): BottomSheetBehavior<FrameLayout> {
        // The super call stretches the sheet to full height, expands it and skips the collapsed
        // state.
        val behavior = super.configureBottomSheet(bottomSheet)
        behavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_SETTLING ||
                    newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Cancels as soon as the sheet starts settling or is hidden, without waiting
                    // for the hide animation to end.
                    cancel()
                }
            }

            // Left empty because the callback class requires it.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        return behavior
    }

    companion object {

        /**
         * Builds the dialog from the activity and a dark-theme flag, which the constructor maps to
         * Themes.DARK or Themes.LIGHT.
         */
        fun create(
            context: Activity,
            isDarkTheme: Boolean
        ) = ProgressSheetDialog(
            isDarkTheme = isDarkTheme,
            activity = context
        )
    }
}
