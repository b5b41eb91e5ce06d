package explore;

import android.content.Context;

/** The explore module's stored settings: where its bundled assets lie and the configs it was given. */
public class AnalyticsTracker {

    private static final String PREFS_NAME = "explore";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
