/*
 * Tests ActionDownloader against a LocalFileServer on a free local port. The download helper runs
 * downloadFile on the IO dispatcher and polls until it ends. A good zip must be unpacked beside
 * the pack's zip and mark the pack current, after which downloadAction makes no further request. A
 * body that is not a zip must fail with WrappedIoException and remove both the zip and the
 * unpacked folder.
 */
package app.download2

import analytics.AppContextHolder
import app.download3.LocalFileServer
import app.download4.DownloadResult
import com.liulishuo.okdownload.OkDownloadProvider
import ioerror.WrappedIoException
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resourcepack.LiveVideoPack
import resourcepack.VideoPack
import testing.waitFor

/**
 * GlobalScope needs the delicate opt-in, and Deferred.getCompleted needs the experimental one.
 */
@OptIn(DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ActionDownloaderTest {

    /**
     * A fresh server per test, started in setUp and stopped in tearDown, so served files and
     * request counts never carry over.
     */
    private lateinit var server: LocalFileServer

    @Before
    fun setUp() {
        OkDownloadProvider.context = AppContextHolder.getContext()
        server = LocalFileServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Blocks until the download ends and returns its result; getCompleted only works because
     * isCompleted was awaited first.
     */
    private fun download(path: String, pack: VideoPack): DownloadResult {
        val job = GlobalScope.async(Dispatchers.IO) {
            ActionDownloader.downloadFile(server.url(path), pack.zipFile, pack, null)
        }
        waitFor { job.isCompleted }
        return job.getCompleted()
    }

    @Test
    fun actionPackIsDownloadedUnpackedAndNotFetchedAgain() {
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use {
            // A single 5000-byte entry; after unpacking it must land under data/ next to the zip.
            it.putNextEntry(ZipEntry("videos/video/7.mp4"))
            it.write(ByteArray(5000) { 3 })
            it.closeEntry()
        }
        server.serve("/7/live/men_white/2/data.zip", zip.toByteArray())
        val pack = LiveVideoPack(7, 2, true, true)

        val result = download("/7/live/men_white/2/data.zip", pack)

        assertTrue(result.success)
        val video = File(pack.zipFile.parentFile, "data/videos/video/7.mp4")
        assertEquals(5000L, video.length())
        assertTrue(pack.isCurrentVersion())

        // the version on the device is the pack's: nothing is fetched again
        val fetched = server.requests.size
        val again = GlobalScope.async(Dispatchers.IO) { ActionDownloader.downloadAction(LiveVideoPack(7, 2, true, true)) }
        waitFor { again.isCompleted }
        assertTrue(again.getCompleted().success)
        assertEquals(fetched, server.requests.size)
    }

    @Test
    fun brokenArchiveFailsAndLeavesNothingBehind() {
        // 3000 bytes of one value are not a zip archive, so unpacking must fail.
        server.serve("/8/live/men_white/1/data.zip", ByteArray(3000) { 9 })
        val pack = LiveVideoPack(8, 1, true, true)

        val result = download("/8/live/men_white/1/data.zip", pack)

        assertFalse(result.success)
        assertTrue(result.exception is WrappedIoException)
        assertFalse(pack.zipFile.exists())
        assertFalse(File(pack.zipFile.parentFile, "data").exists())
        assertFalse(pack.isCurrentVersion())
    }
}
