package localization

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Gives a screen the app's current locale. */
object LocaleHelper {

    /** The locale the app shows its texts in. */
    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()

    /** [context] with its configuration set to [getLocale]. */
    @JvmStatic
    fun wrap(context: Context): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(getLocale())
        return context.createConfigurationContext(config)
    }
}
