package locale;

import androidx.annotation.NonNull;

import java.util.Locale;

/** One language the app can be shown in: its code (as the app's resource folders name it) and its locale. */
public final class AppLocale {

    private final String code;
    private final Locale locale;

    public AppLocale(@NonNull String code, @NonNull Locale locale) {
        this.code = code;
        this.locale = locale;
    }

    /** The language's code, e.g. "en" or "zh-rCN". */
    @NonNull
    public String getCode() {
        return code;
    }

    @NonNull
    public String getLanguage() {
        return code;
    }

    @NonNull
    public String key() {
        return code;
    }

    @NonNull
    public Locale getLocale() {
        return locale;
    }

    /** The locale's ISO language, e.g. "zh". */
    @NonNull
    public String getLanguageCode() {
        return locale.getLanguage();
    }

    @NonNull
    public String languageTag() {
        return locale.toLanguageTag();
    }

    /** The language's name in that language, as the language list shows it. */
    @NonNull
    public String getName() {
        String name = locale.getDisplayName(locale);
        if (name.isEmpty()) {
            return code;
        }
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    @NonNull
    @Override
    public String toString() {
        return code;
    }
}
