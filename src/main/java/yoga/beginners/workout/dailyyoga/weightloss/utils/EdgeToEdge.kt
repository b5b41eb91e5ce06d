package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment

val NO_TYPE = -1
val DEFAULT_TYPE = WindowInsetsCompat.Type.systemBars()
val STATUS_BAR_AND_CUTOUT_TYPES = WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
@JvmField val NAVIGATION_TYPE = WindowInsetsCompat.Type.navigationBars()
@JvmField val TOOLBAR_PADDING_TYPE = STATUS_BAR_AND_CUTOUT_TYPES
val SYSTEM_AND_IME_TYPES = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
val STATUS_BAR_TYPE = WindowInsetsCompat.Type.statusBars()

fun View?.setTopMargin(insets: Insets, margin: Float = 0f) {
    if (this == null) return

    updateLayoutParams<MarginLayoutParams> {
        setMargins(0, margin.toInt() + insets.top, 0, 0)
    }
}

fun hideStatusBars(activity: Activity) {
    val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    controller.hide(WindowInsetsCompat.Type.statusBars())
}

fun hideSystemBars(activity: Activity) {
    val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    controller.hide(WindowInsetsCompat.Type.systemBars())
}

fun AppCompatActivity.enableEdgeToEdge() {
    // Before API 26 navigation icons can't be drawn dark, so a dark scrim keeps them visible
    val scrim = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        Color.DKGRAY
    } else {
        Color.TRANSPARENT
    }
    enableEdgeToEdge(
        navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, scrim)
    )
}

fun AppCompatActivity.enableEdgeToEdgeDark() {
    val scrim = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        Color.DKGRAY
    } else {
        Color.TRANSPARENT
    }
    val transparent = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
    enableEdgeToEdge(
        statusBarStyle = transparent,
        navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, scrim)
    )
}

@Suppress("DEPRECATION")
fun setupFullScreenDialog(dialog: Dialog, dimScreen: Boolean, lightNavigationBar: Boolean, animate: Boolean) {
    dialog.window?.apply {
        WindowCompat.setDecorFitsSystemWindows(this, false)
        setBackgroundDrawableResource(android.R.color.transparent)
        val params = attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            if (!animate)
                windowAnimations = 0
        }
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = dialog.context.resources.getColor(android.R.color.transparent)
        if (!dimScreen)
            setDimAmount(0f)
        setGravity(Gravity.BOTTOM)
        setAttributes(params)
        val windowInsetController = WindowCompat.getInsetsController(this, this.decorView)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isNavigationBarContrastEnforced = false
            if (windowInsetController.isAppearanceLightNavigationBars != lightNavigationBar)
                windowInsetController.isAppearanceLightNavigationBars = lightNavigationBar
        }
    }
}

fun setLightStatusBars(activity: Activity, lightStatusBar: Boolean) {
    val window = activity.window
    val windowInsetController = WindowCompat.getInsetsController(window, window.decorView)
    if (windowInsetController.isAppearanceLightStatusBars != lightStatusBar)
        windowInsetController.isAppearanceLightStatusBars = lightStatusBar
}

fun Activity.enableCutoutMode() {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window.attributes
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = params
        }
    } catch (t: Exception) {
        t.printStackTrace()
    }
}

fun View?.clearInsetsListener() {
    if (this == null) return
    ViewCompat.setOnApplyWindowInsetsListener(this, null)
}

fun View?.applyPadding(type: Int = DEFAULT_TYPE, ignoreVisibility: Boolean = true) {
    if (this == null || type == NO_TYPE) return
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        applyPaddingInsets(ignoreVisibility, type, view, insets)
    }
    ViewCompat.requestApplyInsets(this)
}

fun View?.applyPaddingWithBlock(type: Int = DEFAULT_TYPE, ignoreVisibility: Boolean = true, block: (View, Insets) -> Unit) {
    if (this == null) return
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        applyPaddingInsetsWithBlock(ignoreVisibility, type, block, view, insets)
    }
    ViewCompat.requestApplyInsets(this)
}

private fun applyPaddingInsets(ignoreVisibility: Boolean, type: Int, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    val insnets = (if (ignoreVisibility) insets.getInsetsIgnoringVisibility(type) else insets.getInsets(type))
    view.setPadding(insnets.left, insnets.top, insnets.right, insnets.bottom)
    return insets
}

private fun applyPaddingInsetsWithBlock(ignoreVisibility: Boolean, type: Int, block: (View, Insets) -> Unit, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    val insnets = if (ignoreVisibility) insets.getInsetsIgnoringVisibility(type) else insets.getInsets(type)
    block(view, insnets)
    return insets
}

fun Activity.applyPaddingToContent(type: Int = DEFAULT_TYPE, ignoreVisibility: Boolean = true) {
    val content = this.findViewById<ViewGroup>(android.R.id.content)
    content?.getChildAt(0)?.apply {
        applyPadding(type, ignoreVisibility)
    }
}

fun Fragment.applyPaddingToFragment(type: Int = DEFAULT_TYPE, ignoreVisibility: Boolean = true) {
    view?.apply {
        applyPadding(type, ignoreVisibility)
    }
}

fun View?.applyDefaultMargins() {
    this.applyPaddingWithBlock(STATUS_BAR_AND_CUTOUT_TYPES) { view, insets ->
        applyDefaultMarginsInsets(view, insets)
    }
}

fun View?.applyMarginsWithOffset(offset: Float) {
    this.applyPaddingWithBlock(STATUS_BAR_AND_CUTOUT_TYPES) { view, insets ->
        applyMarginsInsetsWithOffset(offset, view, insets)
    }
}

private fun applyDefaultMarginsInsets(view: View, insets: Insets) {
    view.setTopMargin(insets, 0f)
}

private fun applyMarginsInsetsWithOffset(offset: Float, view: View, insets: Insets) {
    view.setTopMargin(insets, offset)
}

fun setLightNavigationBars(activity: Activity, lightNavigationBar: Boolean) {
    val window = activity.window
    val windowInsetController = WindowCompat.getInsetsController(window, window.decorView)
    if (windowInsetController.isAppearanceLightNavigationBars != lightNavigationBar)
        windowInsetController.isAppearanceLightNavigationBars = lightNavigationBar
}

@JvmName("setLightNavigationBarsOf")
fun Activity.setLightNavigationBars(lightNavigationBar: Boolean) = setLightNavigationBars(this, lightNavigationBar)

fun View?.applyPaddingWithBlockDefault(type: Int = DEFAULT_TYPE, block: (View, Insets) -> Unit) =
    applyPaddingWithBlock(type, true, block)
