package explore;

import android.content.Context;

import locale.LocaleHelper;

/** The app's settings as the screens read them. */
public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /** The language code of the app's current locale, such as "en". */
    public String getLanguage(Context context) {
        return LocaleHelper.INSTANCE.getLanguage(context);
    }
}
