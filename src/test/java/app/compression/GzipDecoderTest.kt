/*
 * Compresses UTF-8 text holding accented, dash and CJK characters with GZIPOutputStream, then
 * checks that GzipDecoder.decompress returns exactly the same string.
 */
package app.compression

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

class GzipDecoderTest {

    @Test
    fun decompressesUtf8Text() {
        val text = "{\"name\":\"Posture de l'arbre – 樹\"}"
        // Closing the gzip stream through use writes its trailer before toByteArray reads the
        // bytes.
        val bytes = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) } }

        assertEquals(text, GzipDecoder.decompress(bytes.toByteArray()))
    }
}
