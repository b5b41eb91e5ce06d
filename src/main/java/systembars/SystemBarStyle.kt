package systembars

import android.content.res.Resources

/**
 * How a system bar looks in an edge-to-edge window: its scrim colour in light and in dark mode, and how
 * to tell dark mode from the window's resources.
 */
class SystemBarStyle private constructor(
    private val lightScrim: Int,
    private val darkScrim: Int,
    private val detectDarkMode: (Resources) -> Boolean
) {

    fun isDark(resources: Resources): Boolean = detectDarkMode(resources)

    fun scrim(dark: Boolean): Int = if (dark) darkScrim else lightScrim

    companion object {
        @JvmStatic
        fun auto(lightScrim: Int, darkScrim: Int, detectDarkMode: (Resources) -> Boolean): SystemBarStyle =
            SystemBarStyle(lightScrim, darkScrim, detectDarkMode)
    }
}
