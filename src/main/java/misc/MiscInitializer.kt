package misc

import android.content.Context
import com.chibatching.kotpref.Kotpref

/** Makes sure the app's preference models can be read (Kotpref has its context), once per process. */
object MiscInitializer {

    private var initialized = false

    @JvmStatic
    fun initialize(context: Context) {
        if (initialized) return
        initialized = true
        Kotpref.init(context.applicationContext ?: context)
    }
}
