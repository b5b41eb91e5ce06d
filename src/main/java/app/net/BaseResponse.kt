/*
 * Base for reply objects: parseJson reads a status code, a message and a data string from a JSON
 * text and passes the data to the subclass through onData, while setError records a failure.
 */
package app.net

import app.common.StringDecoder
import logging.Logger
import org.json.JSONObject

abstract class BaseResponse {
    var statusCode = -1
        private set
    var message = ""
        private set
    private var error: NetError? = null

    /**
     * Only exactly 200 counts as success; the initial -1 stays when nothing was parsed.
     */
    val isSuccess: Boolean
        get() = statusCode == 200

    abstract fun onData(data: String)

    public fun parseJson(result: String?) {
        if (result == null) return
        try {
            val json = JSONObject(result)
            statusCode = json.optInt(StringDecoder.decode("", ""))
            message = json.optString(StringDecoder.decode("", ""))
            val data = json.optString(StringDecoder.decode("", ""))
            onData(data)
        } catch (e: Exception) {
            Logger.logError(e)
            e.printStackTrace()
        }
    }

    public fun setError(e: NetError) {
        this.error = e
    }
}
