/*
 * Edge-to-edge helpers. setEdgeToEdge lets content draw behind the system bars, and
 * applyInsetPadding or applyPaddingToContent then pad a view by the insets of the chosen type so
 * content stays clear of them. setLightStatusBars switches the status bar icon appearance. The
 * padding helpers install an insets listener and request a pass, so padding follows later inset
 * changes, not only the first.
 */
package app.music2

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * WindowInsets辅助类
 */
@Suppress("unused")
object WindowInsetsHelper {

    @JvmField
    val DEFAULT_INSETS = WindowInsetsCompat.Type.systemBars()

    @JvmField
    val SYSTEM_BARS_INSETS = WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()

    @JvmField
    val IME_INSETS = WindowInsetsCompat.Type.navigationBars()

    /**
     * Passing this as the type makes applyInsetPadding return without doing anything.
     */
    const val NO_COLOR = -1

    // 设置边缘到边缘显示
    @JvmStatic
    fun AppCompatActivity.setEdgeToEdge() {
        // Below API 26 the navigation bar gets a dark-gray fallback scrim; from API 26 both scrims
        // are transparent.
        enableEdgeToEdge(
            navigationBarStyle = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                SystemBarStyle.light(Color.TRANSPARENT, Color.DKGRAY)
            } else {
                SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
            }
        )
    }

    // 设置状态栏前景颜色
    @JvmStatic
    fun Activity.setLightStatusBars(lightStatusBars: Boolean) {
        val isLightStatusBars =
            WindowCompat.getInsetsController(window, window.decorView)
        // Writes only when the appearance actually differs from the requested one.
        if (isLightStatusBars.isAppearanceLightStatusBars != lightStatusBars) {
            isLightStatusBars.isAppearanceLightStatusBars = lightStatusBars
        }
    }

    // 应用 WindowInsets 以避免被系统栏遮挡
    @JvmStatic
    fun applyInsetPadding(view: View?, type: Int = DEFAULT_INSETS, affectPadding: Boolean = true) {
        if (view == null || type == NO_COLOR) {
            return
        }

        // 处理 WindowInsets 变化
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val barPadding = if (affectPadding) {
                // With affectPadding set, padding stays the same even while the bars are hidden;
                // otherwise it shrinks to the visible insets.
                insets.getInsetsIgnoringVisibility(type)
            } else {
                insets.getInsets(type)
            }
            v.setPadding(
                barPadding.left, barPadding.top,
                barPadding.right, barPadding.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        // 请求初始 WindowInsets
        ViewCompat.requestApplyInsets(view)
    }


    // 为content布局应用padding
    @JvmStatic
    fun Activity.applyPaddingToContent(type: Int = DEFAULT_INSETS, affectPadding: Boolean = true) {
        // Targets the first child of android.R.id.content, i.e. the root set by setContentView;
        // does nothing if there is none.
        findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.let { root ->
            applyInsetPadding(root, type, affectPadding)
        }
    }
}
