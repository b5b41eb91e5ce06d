/*
 * Checks ZipUtils round trips in a JUnit temporary folder. zipDirectory reports completion through
 * its callback, and unzip restores file contents but leaves out a one-byte file. An empty
 * subfolder gives no entry. An entry whose name climbs out of the target makes unzip call its
 * error callback instead of the done callback and write nothing outside.
 */
package app.zip

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

class ZipUtilsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun zippedFolderUnzipsToTheSameFilesLessTinyOnes() {
        val src = tmp.newFolder("src")
        File(src, "voice.mp3").writeText("hello voice")
        // One byte long, while voice.mp3 is eleven. Only the one-byte file is expected to be
        // missing after the round trip.
        File(src, "tiny.txt").writeText("x")
        val zip = File(tmp.root, "out.zip")
        var zipped = false
        // The flag is asserted right after the call, so the callback must have run before
        // zipDirectory returns.
        ZipUtils.zipDirectory(src, zip, { zipped = true })
        assertTrue(zipped)

        val dest = File(tmp.root, "dest")
        var done = false
        // The error callback is null, so the success path must not need it.
        ZipUtils.unzip(zip, dest.path, { done = true }, null)
        assertTrue(done)
        assertEquals("hello voice", File(dest, "voice.mp3").readText())
        assertFalse(File(dest, "tiny.txt").exists())
    }

    @Test
    fun folderWithASubfolderZipsItsFilesAndTheZipIsWholeWhenDoneIsHeard() {
        val src = tmp.newFolder("src")
        File(src, "voice.mp3").writeText("hello voice")
        File(src, "sub").mkdir()
        val zip = File(tmp.root, "out.zip")
        var names: List<String>? = null
        // Opening the zip inside the done callback checks that the archive is already complete and
        // readable at that moment. The only name listed is the file, so the empty sub folder adds
        // no entry.
        ZipUtils.zipDirectory(src, zip, { names = ZipFile(zip).use { z -> z.entries().toList().map { it.name } } })
        assertEquals(listOf("voice.mp3"), names)
    }

    @Test
    fun entryLeavingTheTargetIsRefused() {
        val zip = File(tmp.root, "evil.zip")
        ZipOutputStream(zip.outputStream()).use {
            // A name starting with .. would land in tmp.root, beside dest, if it were written as
            // is.
            it.putNextEntry(ZipEntry("../escaped.txt"))
            it.write("bad".toByteArray())
        }
        val dest = tmp.newFolder("dest")
        var error: String? = null
        var done = false
        ZipUtils.unzip(zip, dest.path, { done = true }, { error = it })
        assertFalse(done)
        assertNotNull(error)
        // Nothing may appear outside dest, even though the error is reported.
        assertFalse(File(tmp.root, "escaped.txt").exists())
    }
}
