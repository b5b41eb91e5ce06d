package app.async

import android.os.Handler
import android.os.Looper
import app.settings.WorkoutProgressUtils

private val mainHandler = Handler(Looper.getMainLooper())

/** Runs [block] on the app's background executor. */
fun runAsync(block: () -> Unit) = WorkoutProgressUtils.postTask(block)

/** Runs [block] on the main thread, after what is queued there. */
fun runOnMain(block: () -> Unit) {
    mainHandler.post(block)
}
