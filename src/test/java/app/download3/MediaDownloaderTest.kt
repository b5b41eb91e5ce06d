/*
 * Tests MediaDownloader with a LocalFileServer whose default ETag is the body's quoted MD5. A good
 * download must reach the listener and match byte for byte. A wrong ETag must cause one retry with
 * a retry query, then an error reported both to the listener and as a POST to
 * DownloadConfig.currentUrl, leaving no file with content. A missing file must end without
 * success.
 */
package app.download3

import analytics.AppContextHolder
import app.listener.ShareListener
import com.liulishuo.okdownload.OkDownloadProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class MediaDownloaderTest {

    private lateinit var server: LocalFileServer
    private lateinit var dir: File

    /**
     * onLinkOpened's notificationLink receives the tag passed to startDownload, and onShareError's
     * content receives the failure detail, replaced by "error" when null.
     */
    private class Recorder : ShareListener {
        var done: String? = null
        var error: String? = null
        override fun onLinkOpened(fileUrl: String, notificationLink: String) {
            done = notificationLink
        }

        override fun onShareError(changedFileUrl: String, title: String, content: String?) {
            error = content ?: "error"
        }
    }

    @Before
    fun setUp() {
        OkDownloadProvider.context = AppContextHolder.getContext()
        server = LocalFileServer()
        dir = File(AppContextHolder.getContext().filesDir, "media_${System.nanoTime()}").apply { mkdirs() }
    }

    @After
    fun tearDown() {
        server.stop()
        // currentUrl is shared state; clearing it keeps one test's feedback address out of the
        // next.
        DownloadConfig.currentUrl = ""
    }

    @Test
    fun exerciseVideoIsDownloadedAndCheckedAgainstTheServersMd5() {
        // Values cycle from 0 to 250, so the content is not uniform and a shortened or shifted
        // copy would not match.
        val video = ByteArray(64 * 1024) { (it % 251).toByte() }
        server.serve("/video/12_video", video)
        val target = File(dir, "12_video")
        val recorder = Recorder()

        MediaDownloader.getInstance().startDownload(server.url("/video/12_video"), target, "", recorder, "12_video", 10, "Liveaction")
        waitFor { recorder.done != null || recorder.error != null }

        assertNull(recorder.error)
        assertEquals("12_video", recorder.done)
        assertArrayEquals(video, target.readBytes())
    }

    @Test
    fun md5MismatchIsRetriedOnceThenReportedAsAFailure() {
        // A fixed ETag that is not this body's MD5 makes the check fail.
        server.serve("/audio/a1", ByteArray(4096) { 7 }, etag = "\"00000000000000000000000000000000\"")
        // Points error feedback at the same server, which records POST bodies in posts.
        DownloadConfig.currentUrl = server.url("/feedback")
        val target = File(dir, "a1")
        val recorder = Recorder()

        MediaDownloader.getInstance().startDownload(server.url("/audio/a1"), target, "", recorder, "a1", 0, "audio")
        waitFor { recorder.done != null || recorder.error != null }

        assertNull(recorder.done)
        assertTrue(recorder.error!!.startsWith("serverMd5[00000000000000000000000000000000]"))
        // the first address and one retry address, nothing more
        val fetched = server.requests.filter { it.startsWith("/audio/a1") }.toSet()
        assertEquals(2, fetched.size)
        assertTrue(fetched.any { it.startsWith("/audio/a1?retry=") })
        // the mismatch is reported to the feedback server, and nothing is left in place of the file
        assertEquals(1, server.posts.size)
        assertTrue(server.posts[0].contains("audio[a1]"))
        // The target may remain only as an empty file.
        assertFalse(target.exists() && target.length() > 0)
    }

    @Test
    fun missingFileIsReportedToTheListener() {
        val target = File(dir, "missing")
        val recorder = Recorder()

        // Nothing is served at this path, so the server answers 404.
        MediaDownloader.getInstance().startDownload(server.url("/video/missing"), target, "", recorder, "missing")
        waitFor { recorder.done != null || recorder.error != null }

        assertNull(recorder.done)
        assertFalse(target.exists() && target.length() > 0)
    }
}
