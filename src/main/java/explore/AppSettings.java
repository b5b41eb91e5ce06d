package explore;

import android.content.Context;

import java.util.Locale;

import app.billing.BillingPriceHelper;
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

    /** Whether the app shows English (the pages then set some texts apart instead of inside a sentence). */
    public boolean isEnglish(Context context) {
        return Locale.ENGLISH.getLanguage().equals(getLanguage(context));
    }

    /** Whether billing answered that the subscription can be bought (BillingPriceHelper.isSubscribed). */
    public boolean isSubscribed(Context context) {
        return BillingPriceHelper.INSTANCE.isSubscribed();
    }

    /** Whether the app's current language is written right to left. */
    public boolean isRtl(Context context) {
        return LocaleHelper.INSTANCE.isRtl(context);
    }
}
