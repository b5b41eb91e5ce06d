package speech

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleUtils {

    /** The locale of [tag] ("en-US" or "en_US"); for an empty tag, the locale of [context]. */
    fun toLocale(context: Context, tag: String?): Locale =
        if (tag.isNullOrBlank()) context.resources.configuration.locales[0]
        else Locale.forLanguageTag(tag.replace('_', '-'))

    /** [context] showing its texts in [language]; [context] itself when no language is set. */
    fun wrapContext(context: Context, language: String?): Context {
        if (language.isNullOrBlank()) return context
        val config = Configuration(context.resources.configuration)
        config.setLocale(toLocale(context, language))
        return context.createConfigurationContext(config)
    }
}
