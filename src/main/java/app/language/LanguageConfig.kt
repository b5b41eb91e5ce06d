package app.language

import locale.AppLocale
import locale.LocaleHelper

/**
 * The languages that show a plan's month count as one label rather than as a number and a unit: Chinese,
 * in simplified ([current]) and traditional ([fallback]) script, as the app's language list holds them.
 */
object LanguageConfig {

    @JvmStatic
    fun current(): AppLocale = find("zh-rCN")

    @JvmStatic
    fun fallback(): AppLocale = find("zh-rTW")

    private fun find(code: String): AppLocale = LocaleHelper.getSupportedLanguages().first { it.code == code }
}
