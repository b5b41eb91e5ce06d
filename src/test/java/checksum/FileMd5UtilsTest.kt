/*
 * Checks that FileMd5Utils.computeMd5 returns a file's MD5 digest as lowercase hex, and null for a
 * missing file or a null argument.
 */
package checksum

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileMd5UtilsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun digestIsThirtyTwoHexDigitsWithLeadingZeros() {
        val file = tmp.newFile("a.bin")
        file.writeText("363")
        // This digest begins with two zeros, so the expected value checks that leading zeros are
        // kept and the result stays 32 characters long.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", FileMd5Utils.computeMd5(file))
    }

    @Test
    fun missingFileHasNoDigest() {
        assertNull(FileMd5Utils.computeMd5(File(tmp.root, "absent.bin")))
        assertNull(FileMd5Utils.computeMd5(null))
    }
}
