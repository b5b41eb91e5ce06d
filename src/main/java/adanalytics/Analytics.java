package adanalytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/** The ad plug-in's analytics: started on the first run and whenever Remote Config has never been fetched. */
public final class Analytics {

    private Analytics() {
    }

    public static void initAnalytics(Context context) {
        FirebaseAnalytics.getInstance(context);
    }
}
