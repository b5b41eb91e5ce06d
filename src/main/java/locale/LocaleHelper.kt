package locale

import java.util.Locale

/** The language the app shows its texts in. */
object LocaleHelper {

    /** The app's current locale: the default one, which follows the language chosen for the app. */
    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()
}
