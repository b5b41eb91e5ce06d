/*
 * Reads the language of a context's configuration; getLocale and getLanguage accept null contexts.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import java.util.Locale

object LocaleHelper {
    fun getLocale(context: Context?): Locale? {
        return context?.resources?.configuration?.locales?.get(0)
    }

    fun getLanguageCode(context: Context): String {
        // Reads the legacy configuration.locale field and lowercases it. getLocale reads
        // locales[0] instead.
        return context.resources.configuration.locale.language.lowercase()
    }

    fun getLanguage(context: Context?): String {
        // A null context or missing locale yields an empty string.
        return if (getLocale(context) == null) {
            ""
        } else getLocale(context)!!.language
    }
}
