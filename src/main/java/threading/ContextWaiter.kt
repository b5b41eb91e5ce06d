package threading

import android.content.Context
import uithread.UiDispatcher

/** Hands [context] to [block] on the main thread, once the caller's background work is done. */
object ContextWaiter {

    @JvmStatic
    fun whenReady(context: Context, block: (Context) -> Unit) {
        UiDispatcher.post(context) { block(context) }
    }
}
