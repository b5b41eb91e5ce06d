/*
 * Wraps a network failure as an integer code: fromThrowable maps UnknownHostException to 1, an
 * InterruptedIOException whose message matches a decoded string to 2, and everything else to 0.
 */
package app.net

import app.common.StringDecoder
import java.io.InterruptedIOException
import java.net.UnknownHostException

class NetError(private val code: Int) : RuntimeException() {
    companion object ErrorMapper {
        public fun fromThrowable(throwable: Throwable): NetError = when (throwable) {
            is UnknownHostException -> NetError(1)
            is InterruptedIOException -> if (StringDecoder.decode("", "").equals(throwable.message, ignoreCase = true)) {
                NetError(2)
            } else {
                NetError(0)
            }
            else -> NetError(0)
        }
    }
}
