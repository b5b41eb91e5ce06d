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
    val DEFAULT_INSETS = WindowInsetsCompat.Type.g()

    @JvmField
    val SYSTEM_BARS_INSETS = WindowInsetsCompat.Type.f() or WindowInsetsCompat.Type.a()

    @JvmField
    val IME_INSETS = WindowInsetsCompat.Type.e()

    const val NO_COLOR = -1

    // 设置边缘到边缘显示
    @JvmStatic
    fun AppCompatActivity.setEdgeToEdge() {
        enableEdgeToEdge(
            navigationBarStyle = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                SystemBarStyle.c(Color.TRANSPARENT, Color.DKGRAY)
            } else {
                SystemBarStyle.c(Color.TRANSPARENT, Color.TRANSPARENT)
            }
        )
    }

    // 设置状态栏前景颜色
    @JvmStatic
    fun Activity.setLightStatusBars(lightStatusBars: Boolean) {
        val isLightStatusBars =
            WindowCompat.getInsetsController(window, window.decorView)
        if (isLightStatusBars.c() != lightStatusBars) {
            isLightStatusBars.e(lightStatusBars)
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
                insets.g(type)
            } else {
                insets.f(type)
            }
            v.setPadding(
                barPadding.a, barPadding.b,
                barPadding.c, barPadding.d
            )
            insets
        }

        // 请求初始 WindowInsets
        ViewCompat.j0(view)
    }


    // 为content布局应用padding
    @JvmStatic
    fun Activity.applyPaddingToContent(type: Int = DEFAULT_INSETS, affectPadding: Boolean = true) {
        findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.let { root ->
            applyInsetPadding(root, type, affectPadding)
        }
    }
}
