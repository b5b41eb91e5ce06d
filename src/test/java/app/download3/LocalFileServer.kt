package app.download3

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.Executors

/** A file server on 127.0.0.1 (a free port) for the download tests; it serves what a test puts in. */
class LocalFileServer {

    private class Entry(val status: Int, val body: ByteArray, val etag: String?)

    private val files = Collections.synchronizedMap(HashMap<String, Entry>())
    private val executor = Executors.newCachedThreadPool()

    /** Every request's path and query, in arrival order. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** Bodies of the POST requests. */
    val posts: MutableList<String> = Collections.synchronizedList(ArrayList())

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.toString())
            if (exchange.requestMethod == "POST") {
                posts.add(String(exchange.requestBody.readBytes()))
                val reply = "{\"code\":200}".toByteArray()
                exchange.sendResponseHeaders(200, reply.size.toLong())
                exchange.responseBody.use { it.write(reply) }
                return@createContext
            }
            val entry = files[exchange.requestURI.path]
            if (entry == null || entry.status != 200) {
                exchange.sendResponseHeaders(entry?.status ?: 404, -1)
                exchange.close()
                return@createContext
            }
            entry.etag?.let { exchange.responseHeaders.add("ETag", it) }
            exchange.sendResponseHeaders(200, entry.body.size.toLong())
            exchange.responseBody.use { it.write(entry.body) }
        }
        executor = this@LocalFileServer.executor
        start()
    }

    /** Serves [body] at [path] with the ETag that a storage server gives: its quoted MD5, unless [etag] is given. */
    fun serve(path: String, body: ByteArray, etag: String? = "\"${md5(body)}\"") {
        files[path] = Entry(200, body, etag)
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    companion object {
        fun md5(bytes: ByteArray): String =
            MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
