package systembars

import android.view.Window
import androidx.core.view.WindowCompat

/** Lays a window's content out under its system bars, colouring and tinting the bars by their styles. */
object EdgeToEdge {

    @JvmStatic
    fun enable(window: Window, statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle) {
        val resources = window.decorView.resources
        val statusDark = statusBarStyle.isDark(resources)
        val navigationDark = navigationBarStyle.isDark(resources)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.scrim(statusDark)
        window.navigationBarColor = navigationBarStyle.scrim(navigationDark)
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = !statusDark
        controller.isAppearanceLightNavigationBars = !navigationDark
    }
}
