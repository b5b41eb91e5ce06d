package crash

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Sets up crash reporting once per process: an uncaught exception is recorded with Crashlytics and
 * then handed on to the handler that was there before.
 */
object CrashInitializer {

    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        if (initialized) return
        initialized = true
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            FirebaseCrashlytics.getInstance().recordException(throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }

    @JvmStatic
    fun initialize(context: Context) = init(context)
}
