package uithread

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/** Runs work on the main thread, unless the screen it was meant for has closed meanwhile. */
object UiDispatcher {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(context: Context, block: () -> Unit) {
        handler.post {
            if (context is Activity && (context.isFinishing || context.isDestroyed)) return@post
            block()
        }
    }
}
