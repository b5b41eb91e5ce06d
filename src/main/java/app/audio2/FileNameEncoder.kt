package app.audio2

import java.security.MessageDigest

/**
 * Turns a spoken text into the name of its voice file, locally and on the server: the MD5 of the
 * text in lower-case hex, so any text (spaces, quotes, line breaks, slashes) gives a safe name.
 */
object FileNameEncoder {

    fun encode(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
