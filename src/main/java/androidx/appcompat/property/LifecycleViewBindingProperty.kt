/*
 * Lifecycle observer that reacts to ON_DESTROY by posting its work to the main-thread handler, so
 * the work runs after the destroy callback has returned rather than inside it.
 */
package androidx.appcompat.property

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

private class ClearOnDestroyLifecycleObserver: LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        handler.post {
            // No binding property is held here, so clearing always fails
            throw NullPointerException()
        }
    }

    companion object {
        /**
         * One handler in the companion is shared by every instance.
         */
        @Deprecated("")
        private val handler = Handler(Looper.getMainLooper())
    }
}
