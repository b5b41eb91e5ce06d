package app.ui.dialog

import systembars.EdgeToEdge
import systembars.SystemBarStyle
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import gdpr.consent.Attrs
import gdpr.consent.Themes
import v4.SheetIds

/**
 * Base class for bottom sheet dialogs ([ProgressSheetDialog]).
 *
 * Sets up edge-to-edge support, window insets (preventing content from being under
 * system bars), and full-height bottom sheet behavior.
 *
 * Subclasses must implement:
 * - [setupContent] - called in [onCreate]
 * - [findContainerView]
 *
 * Optionally override:
 * - [configureBottomSheet] - called from [setupBottomSheet]
 * - [applySystemBarInsets] - called from [applyInsets]
 * - [isFullHeight]
 */
abstract class BaseBottomSheetDialog(context: Context, private var themeMode: Int) :
    BottomSheetDialog(context, themeMode) {

    /**
     * Set by applyInsets; dismiss passes it to setOnApplyWindowInsetsListener with null and resets
     * the field. It is null before the first show and after dismiss.
     */
    private var insetsTarget: View? = null

    private fun setupBottomSheet() {
        // Returns quietly when the sheet container is not in the view tree, so
        // configureBottomSheet never receives a null view.
        val bottomSheet = findViewById<FrameLayout>(SheetIds.bottomSheet) ?: return
        configureBottomSheet(bottomSheet)
    }

    /**
     * Configures the bottom sheet behavior.
     * Override to change behavior settings.
     * Default: full screen height if [isFullHeight].
     * @return the configured [BottomSheetBehavior]
     */
    protected open fun configureBottomSheet(bottomSheet: FrameLayout): BottomSheetBehavior<FrameLayout> {
        if (isFullHeight()) {
            // The cast throws if the sheet's layout params are not MarginLayoutParams. Reassigning
            // them afterwards makes the view re-measure with MATCH_PARENT.
            val layoutParams = bottomSheet.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            bottomSheet.layoutParams = layoutParams
        }

        return BottomSheetBehavior.from(bottomSheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
        }
    }

    private fun applySystemBars() {
        val window = window ?: return

        try {
            // Edge-to-edge styling needs the window of a dialog that is showing, so a hidden
            // dialog is skipped.
            if (!isShowing) {
                return
            }

            // DARK and LIGHT force the bar style. Any other mode follows the system night flag.
            val isDark = when (themeMode) {
                Themes.DARK -> true
                Themes.LIGHT -> false
                else -> {
                    val currentNightMode = window.decorView.resources.configuration.uiMode and
                        android.content.res.Configuration.UI_MODE_NIGHT_MASK
                    currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES
                }
            }

            // In dark mode the theme attribute supplies the bar colour, with dark grey as the
            // fallback when it is unset. Light mode always uses dark grey.
            val navigationBarColor = if (isDark) {
                val themeArray = window.context.obtainStyledAttributes(
                    intArrayOf(Attrs.navigationBarColor)
                )
                val color = themeArray.getColor(0, Color.DKGRAY)
                // The TypedArray must be recycled once it has been read.
                themeArray.recycle()
                color
            } else {
                Color.DKGRAY
            }

            // Both bar styles ignore the Resources argument and return the isDark computed above.
            // Bar icons therefore follow the dialog theme, not the configuration at callback time.
            EdgeToEdge.enable(
                window,
                SystemBarStyle.auto(
                    Color.TRANSPARENT,
                    Color.TRANSPARENT
                ) { _: Resources ->
                    isDark
                },
                SystemBarStyle.auto(
                    Color.TRANSPARENT,
                    navigationBarColor
                ) { _: Resources ->
                    isDark
                }
            )

            val bottomSheet = findViewById<ViewGroup>(SheetIds.bottomSheet) ?: return
            // The first child of the sheet is the inflated content, and insets are applied only
            // when it exists.
            val rootView = bottomSheet.getChildAt(0)
            if (rootView != null) {
                applyInsets(rootView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registers a window insets listener on [view] and requests insets.
     * Override [applySystemBarInsets] to change padding behavior.
     */
    private fun applyInsets(view: View) {
        insetsTarget = view

        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            onApplyInsets(v, windowInsets)
        }

        ViewCompat.requestApplyInsets(view)
    }

    private fun onApplyInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars() + WindowInsetsCompat.Type.displayCutout()
        )
        applySystemBarInsets(v, insets)
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets
    }

    /**
     * Override to customize how system bar insets are applied.
     * Default: bottom padding on the view (or the container view), horizontal margins.
     */
    protected open fun applySystemBarInsets(view: View, systemBars: Insets) {
        val targetView = findContainerView() ?: view

        // Only bottom padding + horizontal margins
        targetView.setPadding(
            targetView.paddingLeft,
            targetView.paddingTop,
            targetView.paddingRight,
            systemBars.bottom
        )

        // Left and right insets become margins rather than padding, so the view keeps its own
        // horizontal padding. The cast throws if the params are not MarginLayoutParams.
        val layoutParams = targetView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = systemBars.left
        layoutParams.rightMargin = systemBars.right
        targetView.layoutParams = layoutParams
    }

    /** Setup content views (e.g., set click listeners); called in [onCreate] */
    protected abstract fun setupContent()

    /** View that receives the inset padding, or null to use the sheet's content view */
    protected abstract fun findContainerView(): View?

    /** Whether the bottom sheet is stretched to full height; override to return false to keep its own height */
    protected open fun isFullHeight(): Boolean = true

    override fun dismiss() {
        try {
            // The stored view is cleared before super.dismiss, so a second dismiss skips this
            // step.
            insetsTarget?.let { target ->
                ViewCompat.setOnApplyWindowInsetsListener(target, null)
                insetsTarget = null
            }
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, which the first show triggers, so the content is set up
        // once per dialog instance.
        setupContent()
    }

    override fun show() {
        try {
            // super.show must come first because it triggers onCreate and setContentView. Only
            // after that do the sheet views that setupBottomSheet and applySystemBars look up
            // exist.
            super.show()
            setupBottomSheet()
            if (edgeToEdgeEnabled) {
                applySystemBars()
            }
        } catch (error: Error) {
            error.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
