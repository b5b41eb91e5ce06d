/*
 * Calls HttpPoster.post against a local JDK HttpServer on a free port and against a port where
 * nothing listens, checking the request sent and the TrialDataHandler response returned.
 */
package app.net

import app.billing.TrialDataHandler
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HttpPosterTest {

    @Test
    fun postsTheParamsAsAFormAndReadsTheAnswer() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        var method = ""
        var contentType = ""
        var body = ""
        // Records the request's method, Content-Type and body, then answers 200 with the JSON body
        // {}.
        server.createContext("/") { exchange ->
            method = exchange.requestMethod
            contentType = exchange.requestHeaders.getFirst("Content-Type")
            body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val answer = "{}".toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        try {
            // The space in "u 1" checks that values are percent-encoded as %20 rather than "+".
            val params = hashMapOf("uid" to "u 1", "sku" to "yearly")
            val response = runBlocking {
                HttpPoster.post("http://127.0.0.1:${server.address.port}/trial", params, TrialDataHandler::class.java)
            }
            assertEquals("POST", method)
            assertEquals("application/x-www-form-urlencoded", contentType)
            // The parameters come from a HashMap with no fixed order, so the pairs are compared as
            // a set.
            assertEquals(setOf("uid=u%201", "sku=yearly"), body.split("&").toSet())
            // The answer {} gives status code 0 even though the server replied HTTP 200.
            assertEquals(0, response.statusCode)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun anUnreachableServerGivesAnUnsuccessfulAnswer() {
        // Binds a free port and closes the socket at once, so nothing is listening when the post
        // connects.
        val port = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val response = runBlocking {
            HttpPoster.post("http://127.0.0.1:$port/trial", hashMapOf(), TrialDataHandler::class.java)
        }
        // A failed connection comes back as status -1 rather than as a thrown exception.
        assertEquals(-1, response.statusCode)
        assertFalse(response.isSuccess)
    }
}
