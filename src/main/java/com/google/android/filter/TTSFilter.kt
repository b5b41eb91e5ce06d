/*
 * Decides whether a TTS engine may be used for the current TTS locale. The rules come from a JSON
 * list in remote config. Without that list, only one engine is allowed, and only for English. With
 * the list, the engine must have an entry whose languages include the locale's language. Any
 * exception gives false.
 */
package com.google.android.filter

import android.content.Context
import app.config.RemoteConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import locale.LocaleHelper
import speech.TtsPreferences
import java.util.Locale

object TTSFilter {
    @JvmStatic
    fun isTtsAllowed(context: Context, name: String): Boolean {
        try {
            val currentLocale = LocaleHelper.getLocale(context, TtsPreferences.getLocaleTag())
            val endString = RemoteConfigManager.getInstance(null).getString("tts_filter_config", "")
            // Without a remote filter config only the default rule applies
            if (endString.isNullOrEmpty()) {
                return name == "com.iflytek.tts" && currentLocale.language == Locale.ENGLISH.language
            }

            // Malformed JSON throws here and is caught below, so the result is false.
            val filterItems: List<TTSFilterItem> = Gson().fromJson(endString, object :
                TypeToken<List<TTSFilterItem>>() {}.type)
            // If the list repeats a name, the first entry wins.
            val item = filterItems.find {
                it.name == name
            }
            return if (item != null) {
                // Only the language code is compared, so "en" allows both en-US and en-GB locales.
                item.languages.contains(currentLocale.language)
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
