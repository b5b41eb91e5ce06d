package sdk

import android.content.Context

/** The workout player's analytics hook: set up with the player's context and language, it reports its events to a listener. */
class PlayerSdk private constructor() {

    private var listener: ((String, String) -> Unit)? = null
    private var language: String = ""

    /** Sets the hook up; [listener] receives each event's name and value. */
    fun init(context: Context, language: String, options: Any?, listener: (String, String) -> Unit) {
        this.language = language
        this.listener = listener
        enabled = true
    }

    /** Reports [event] with [value] to the listener. */
    fun report(event: String, value: String) {
        listener?.invoke(event, value)
    }

    companion object {
        private val instance = PlayerSdk()
        private var enabled = false

        @JvmStatic
        fun getInstance(): PlayerSdk = instance

        /** Whether the hook was set up. */
        @JvmStatic
        fun isEnabled(): Boolean = enabled
    }
}
