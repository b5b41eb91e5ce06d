/*
 * One lazily created provider, returned by both getInstance and instance, loads the regular font
 * through the application context that AppContextHolder holds.
 */
package explore

import analytics.AppContextHolder
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The app's text fonts (Asap), for text views made in code. */
class TypefaceProvider private constructor() {

    /**
     * Nothing is kept here, and the result is nullable because ResourcesCompat.getFont declares it
     * so.
     */
    fun regular(): Typeface? = ResourcesCompat.getFont(AppContextHolder.getContext(), R.font.asap_regular)

    companion object {
        private val provider by lazy { TypefaceProvider() }

        @JvmStatic
        fun getInstance(): TypefaceProvider = provider

        @JvmStatic
        fun instance(): TypefaceProvider = provider
    }
}
