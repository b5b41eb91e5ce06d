package stats

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/** Starts the analytics service that the usage statistics go to, once per process. */
object StatsInitializer {

    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        if (initialized) return
        initialized = true
        FirebaseAnalytics.getInstance(context.applicationContext ?: context)
    }

    @JvmStatic
    fun initialize(context: Context) = init(context)
}
