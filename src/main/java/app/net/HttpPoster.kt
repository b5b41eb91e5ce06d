/*
 * Sends form-encoded POST requests and turns the reply into an instance of a BaseResponse
 * subclass. post creates that object by reflection, writes the params as a URL-encoded body, reads
 * the whole reply, decodes it with Codec and hands it to parseJson. Failures inside the try blocks
 * are mapped through NetError.fromThrowable and stored on the same object, which is returned
 * instead of an exception.
 */
package app.net

import analytics.AppContextHolder
import android.net.Uri
import build.BuildInfo
import codec.Codec
import logging.Logger
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object HttpPoster {
    public suspend fun <T : BaseResponse> post(
        url: String,
        params: HashMap<String, String>,
        type: Class<T>,
    ): T {
        // Needs a public no-argument constructor; this call and the URL parsing sit outside the
        // try, so their exceptions reach the caller.
        val client = type.newInstance()
        val httpUrl = URL(url)
        var outputStream: ByteArrayOutputStream? = null
        var inputStream: InputStream? = null
        try {
            System.currentTimeMillis()
            val conn = httpUrl.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 0x2710 // 10 seconds
            conn.readTimeout = 0x2710 // 10 seconds
            conn.addRequestProperty("Connection", "Close")
            conn.addRequestProperty(
                "Content-Type",
                "application/x-www-form-urlencoded",
            )
            conn.connect()
            System.currentTimeMillis()

            // Uri.Builder percent-encodes each pair, e.g. {a=1, b=x y} becomes a body like
            // a=1&b=x%20y, in HashMap iteration order.
            val builder = Uri.Builder()
            for ((key, value) in params) {
                builder.appendQueryParameter(key, value)
            }

            DataOutputStream(conn.outputStream).write(builder.build().encodedQuery?.toByteArray())
            Logger.log(" response code = " + conn.responseCode)
            System.currentTimeMillis()
            var result: String?
            val buffer = ByteArray(4096)
            try {
                inputStream = conn.inputStream
                var len: Int
                // Stops when read returns -1 at end of stream (or 0); the byte buffer is created
                // lazily on the first chunk.
                while (inputStream.read(buffer).also { len = it } > 0) {
                    if (outputStream == null) {
                        outputStream = ByteArrayOutputStream()
                    }
                    outputStream.write(buffer, 0, len)
                }
                System.currentTimeMillis()
                // An empty body leaves outputStream null, so the !! throws and the catch below
                // records the error.
                result = outputStream!!.toByteArray().toString(Charsets.UTF_8)
                // The body is decoded by Codec before JSON parsing, so the logged result is the
                // undecoded text.
                client.parseJson(Codec.decode(AppContextHolder.getContext(), result))
                Logger.log(" result string = " + result)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log(" result error 1 = " + e)
                client.setError(NetError.fromThrowable(e))
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: Exception) {
            Logger.log(" result error 2 = " + e)
            client.setError(NetError.fromThrowable(e))
        }
        return client
    }

    public val quality: Int
        get() = if (BuildInfo.isActive()) {
            1
        } else {
            2
        }
}
