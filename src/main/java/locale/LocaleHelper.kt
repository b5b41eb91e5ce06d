package locale

import analytics.AppContextHolder
import analytics.SharedPrefsProvider
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * The language the app shows its texts in: the one chosen on the language screen (kept as its index in
 * [getSupportedLanguages]), else the system's. Activities wrap their base context with it, so their
 * resources, dates and layout direction follow it; the default locale is kept in step.
 */
object LocaleHelper {

    private const val PREFS = "locale_helper"
    private const val KEY_INDEX = "language_index"

    private val supported: List<AppLocale> = listOf(
        AppLocale("en", Locale.ENGLISH),
        AppLocale("ja", Locale.JAPANESE),
        AppLocale("ko", Locale.KOREAN),
        AppLocale("zh-rCN", Locale.SIMPLIFIED_CHINESE),
        AppLocale("zh-rTW", Locale.TRADITIONAL_CHINESE),
        AppLocale("fr", Locale.FRENCH),
        AppLocale("it", Locale.ITALIAN),
        AppLocale("de", Locale.GERMAN),
        AppLocale("es", Locale("es")),
        AppLocale("tr", Locale("tr")),
        AppLocale("in", Locale("in")),
        AppLocale("ru", Locale("ru")),
        AppLocale("ar", Locale("ar")),
        AppLocale("pt", Locale("pt")),
        AppLocale("pl", Locale("pl")),
        AppLocale("uk", Locale("uk")),
        AppLocale("fa", Locale("fa")),
    )

    val instance: LocaleHelper
        get() = this

    /** The languages the language screen offers, in its order. */
    @JvmStatic
    fun getSupportedLanguages(): List<AppLocale> = supported

    /** The index of the app's language in [getSupportedLanguages], or -1 when it is none of them. */
    @JvmStatic
    fun getSelectedIndex(): Int = supported.indexOf(getCurrentLanguage(AppContextHolder.getContext()))

    /** Makes the language at [index] of [getSupportedLanguages] the app's language. */
    @JvmStatic
    fun setLanguage(context: Context, index: Int) {
        val language = supported.getOrNull(index) ?: return
        SharedPrefsProvider.get(context, PREFS).edit().putInt(KEY_INDEX, index).apply()
        Locale.setDefault(language.locale)
    }

    /** The app's language: the chosen one, else the supported one that matches the system's, else the system's. */
    @JvmStatic
    fun getCurrentLanguage(context: Context): AppLocale {
        supported.getOrNull(SharedPrefsProvider.get(context, PREFS).getInt(KEY_INDEX, -1))?.let { return it }
        val system = Resources.getSystem().configuration.locales[0]
        return supported.firstOrNull { it.locale.language == system.language && it.locale.country == system.country }
            ?: supported.firstOrNull { it.locale.language == system.language }
            ?: AppLocale(system.language, system)
    }

    @JvmStatic
    fun getLocale(context: Context): AppLocale = getCurrentLanguage(context)

    @JvmStatic
    fun getCurrentLocale(context: Context): AppLocale = getCurrentLanguage(context)

    @JvmStatic
    fun get(context: Context): AppLocale = getCurrentLanguage(context)

    @JvmStatic
    fun localeInfo(context: Context): AppLocale = getCurrentLanguage(context)

    @JvmStatic
    fun getLocaleInfo(context: Context): AppLocale = getCurrentLanguage(context)

    @JvmStatic
    fun getLocaleSettings(context: Context): AppLocale = getCurrentLanguage(context)

    @JvmStatic
    fun settingsOf(context: Context): AppLocale = getCurrentLanguage(context)

    /** The locale of the app's language: the default one, which [setLanguage], [wrap] and [update] keep in step with it. */
    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()

    @JvmStatic
    fun currentLocale(): Locale = getLocale()

    @JvmStatic
    fun getCurrentLocale(): Locale = getLocale()

    @JvmStatic
    fun getInstance(context: Context): Locale = getCurrentLanguage(context).locale

    /** The locale for text to speech: the one set for it ([setting], a language tag), else the app's. */
    @JvmStatic
    fun getLocale(context: Context, setting: String?): Locale =
        if (setting.isNullOrEmpty()) getCurrentLanguage(context).locale
        else Locale.forLanguageTag(setting.replace('_', '-'))

    /** The language [context] shows its texts in, e.g. "en" ("" without a context). */
    @JvmStatic
    fun getLanguage(context: Context?): String = context?.resources?.configuration?.locales?.get(0)?.language ?: ""

    @JvmStatic
    fun getLanguageCode(context: Context?): String = getLanguage(context).lowercase()

    /** The code of the app's language, e.g. "en" or "zh-rCN" (the text-to-speech set-up asks for it). */
    @JvmStatic
    fun getLanguageName(): String = getCurrentLanguage(AppContextHolder.getContext()).code

    /** Whether the app's language is written right to left. */
    @JvmStatic
    fun isRtl(context: Context): Boolean =
        TextUtils.getLayoutDirectionFromLocale(getCurrentLanguage(context).locale) == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun isReverseOrder(context: Context): Boolean = isRtl(context)

    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** [context] with its configuration set to the app's language. */
    @JvmStatic
    fun wrap(context: Context): Context {
        val locale = getCurrentLanguage(context).locale
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    @JvmStatic
    fun wrapContext(context: Context): Context = wrap(context)

    @JvmStatic
    fun localize(context: Context): Context = wrap(context)

    /** Sets the app's language on [context]'s own resources (for the application context). */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun update(context: Context) {
        val locale = getCurrentLanguage(context).locale
        Locale.setDefault(locale)
        val resources = context.resources
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
