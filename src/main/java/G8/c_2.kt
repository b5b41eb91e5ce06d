package G8

import android.content.Context

/** Holds the application context for the app's preference models; KotprefInitProvider hands it in at process start. */
object c_2 {

    lateinit var context: Context
        private set

    @JvmStatic
    fun b(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
