package events

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/** Starts the analytics event collection for this process (the main screen calls it on start). */
object EventTracker {

    @JvmStatic
    fun init(context: Context) {
        FirebaseAnalytics.getInstance(context.applicationContext)
    }
}
