package codec

import android.content.Context

/** Turns a server's response body into the JSON text the responses parse; the bodies travel as plain JSON. */
object Codec {
    @JvmStatic
    fun decode(context: Context, body: String): String = body

    /** The form a request body travels in: plain text, as the responses come back. */
    @JvmStatic
    fun encrypt(context: Context, body: String): String = body
}
