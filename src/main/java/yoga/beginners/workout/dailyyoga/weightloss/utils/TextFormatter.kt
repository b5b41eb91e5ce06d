/*
 * String helpers for title-casing words, capitalizing the first letter, checking text direction
 * and matching the current language. They use `LocaleHelper` for locale-aware case changes, and
 * several match against patterns or codes from `StringDecoder`. Two of the helpers also depend on
 * remote config. The `TextFormatter` object at the end wraps the extensions for callers that pass
 * a nullable string, and turns null into "".
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import android.content.Context
import android.text.TextUtils
import app.common.StringDecoder
import locale.LocaleHelper
import java.text.Bidi
import java.util.Locale
import java.util.regex.Pattern

fun String.toTitleCase(): String {
    if (!TextUtils.isEmpty(this)) {
        val locale = LocaleHelper.currentLocale()
        // Title-cases only when the language matches the decoded code or the remote flag is off;
        // otherwise the text comes back unchanged.
        if (locale.language == StringDecoder.decode("", "")
            || !RemoteConfigStore.isSessionPrimary(AppContextHolder.getContext())) {
            var result = ""
            // Splits on single spaces, so a double space yields an empty piece that is kept. For
            // example, "hELLO  w" becomes "Hello  W".
            for (key in this.split(" ")) {
                val key1 = if (key.length > 1) {
                    key.substring(0, 1).uppercase(locale) + key.substring(1).lowercase(locale)
                } else {
                    // Single characters are uppercased with the root locale, not the current one
                    // used for longer words.
                    key.uppercase()
                }
                result += (key1 + " ")
            }

            return if (!TextUtils.isEmpty(result)) {
                // Removes the space added after the last word.
                result.substring(0, result.length - 1)
            } else {
                result
            }
        }
    }
    return this
}

fun String.toTitleCaseWords(): String {
    // Splits on the decoded pattern, then joins the pieces with single spaces, whatever separator
    // was matched.
    return Regex(StringDecoder.decode("", ""))
        .split(this)
        .joinToString(" ") { capitalizeWord(it) }
}

private fun capitalizeWord(word: String): String {
    return (word.capitalizeFirst())
}

/**
 * Builds the result only from the parts the decoded pattern finds; text between matches is not
 * copied.
 */
fun String.capitalizeMatches(): String {
    val stringBuilder = StringBuilder()
    val matcher =
        Pattern.compile(StringDecoder.decode("", "")).matcher(this)
    while (matcher.find()) {
        val match = matcher.group()
        if (Regex(StringDecoder.decode("", "")).matches(match)) {
            stringBuilder.append(match.capitalizeFirst())
        } else {
            stringBuilder.append(match)
        }
    }
    return stringBuilder.toString()
}

fun String.capitalizeFirst(): String {
    // Title-cases the first character in the current locale and leaves the rest as it is.
    return if (this.isNotEmpty()) this[0].titlecase(LocaleHelper.currentLocale()) + this.substring(1) else this
}

fun isEnglishLocale(context: Context): Boolean {
    // Lowercases the language with the English locale so the comparison does not change with the
    // device locale.
    val lang = LocaleHelper.getLocaleSettings(context).locale.language.lowercase(Locale.ENGLISH)
    return lang == StringDecoder.decode("", "") || lang == StringDecoder.decode("", "") || lang == StringDecoder.decode("", "")
}

/**
 * True only if the text is not exactly `hyphen`, contains it, and splitting leaves some non-empty
 * piece. For example, "a-b" gives true, while "-" and "--" give false.
 */
fun CharSequence.containsHyphenPart(hyphen: String): Boolean =
    this != hyphen && this.contains(hyphen) && this.split(
        hyphen
    ).any {
        it.isNotEmpty()
    }

fun CharSequence.isRightToLeft(): Boolean {
    return if (this.isEmpty()) {
        // -2 is `Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT`: the base direction comes from the first
        // strong character, and text with none counts as left-to-right.
        false
    } else Bidi(this.toString(), -2).baseLevel == Bidi.DIRECTION_RIGHT_TO_LEFT
}

fun CharSequence.startsWithLetter(): Boolean {
    val word = this.trim()
    if (word.isEmpty())
        return false
    // `matches` must fit the whole trimmed text, not just its start.
    return Regex(StringDecoder.decode("", "")).matches(word)
}


/** The text helpers above for callers that name the file: `TextFormatter.toTitleCase(text)`. */
object TextFormatter {
    /**
     * Null input gives "" here rather than null.
     */
    @JvmStatic
    fun toTitleCase(text: String?): String = text?.toTitleCase() ?: ""

    @JvmStatic
    fun toTitleCaseWords(text: String?): String = text?.toTitleCaseWords() ?: ""

    @JvmStatic
    fun capitalizeMatches(text: String?): String = text?.capitalizeMatches() ?: ""

    @JvmStatic
    fun capitalizeFirst(text: String?): String = text?.capitalizeFirst() ?: ""

    /**
     * Another name for `capitalizeFirst`.
     */
    @JvmStatic
    fun capitalize(text: String?): String = capitalizeFirst(text)
}
