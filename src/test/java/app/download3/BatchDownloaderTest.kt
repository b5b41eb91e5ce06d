/*
 * Runs one BatchDownloader batch against a local server where one of two distinct files is
 * missing, then reruns the same batch id once that file is served. The Recorder listener captures
 * what the downloader reports: each saved file, completion, and the failure summary. The second
 * run must skip the file already on disk, fetch only the other one and finish without a failure.
 */
package app.download3

import analytics.AppContextHolder
import app.listener.WorkoutListener
import com.liulishuo.okdownload.OkDownloadProvider
import download.DownloadRequest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class BatchDownloaderTest {

    private lateinit var server: LocalFileServer

    /**
     * onWorkoutSaved's filePath receives the request's last field, as the assertions on saved
     * show, and onActionLoaded's tag receives the failure summary.
     */
    private class Recorder : WorkoutListener {
        val saved = mutableListOf<String>()
        var done = false
        var failed: String? = null
        override fun onWorkoutSaved(workoutId: Long, fileName: String, filePath: String, beginTime: Int, endTime: Int) {
            saved.add(filePath)
        }

        override fun onSyncDone(workoutId: Long) {
            done = true
        }

        override fun onActionLoaded(actionCount: Long, tag: String?) {
            failed = tag
        }
    }

    @Before
    fun setUp() {
        OkDownloadProvider.context = AppContextHolder.getContext()
        server = LocalFileServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun batchReportsItsFailedFilesAndCompletesWhenStartedAgain() {
        // The nanoTime suffix gives each run its own folder, so no file from an earlier run counts
        // as already downloaded.
        val dir = File(AppContextHolder.getContext().filesDir, "batch_${System.nanoTime()}").apply { mkdirs() }
        val first = ByteArray(30_000) { 1 }
        val second = ByteArray(20_000) { 2 }
        server.serve("/v/1_video", first)
        // Until it is served, the second address answers 404, so the first run ends with one
        // success and one failure.
        val requests = listOf(
            DownloadRequest(server.url("/v/1_video"), File(dir, "1_video"), "", "1_video_1"),
            DownloadRequest(server.url("/v/2_video"), File(dir, "2_video"), "", "2_video_1"),
            // the same address twice is fetched once
            DownloadRequest(server.url("/v/1_video"), File(dir, "1_video"), "", "1_video_1")
        )

        val run1 = Recorder()
        BatchDownloader.getInstance().startBatch(42L, requests, run1, "Liveaction")
        // Waits for either the failure summary or completion, whichever comes first.
        waitFor { run1.failed != null || run1.done }

        // The duplicate third request is not counted again: the summary reports one success and
        // one error.
        assertEquals("batch_download(42) 1success，1error_or_cancel", run1.failed)
        assertEquals(listOf("1_video_1"), run1.saved)

        // once the missing file is there, the same batch id starts again: the file already on disk
        // counts at once and only the other one is fetched
        server.serve("/v/2_video", second)
        // Counting only the first file's requests shows whether the rerun fetched it again.
        val fetchedBefore = server.requests.count { it == "/v/1_video" }
        val run2 = Recorder()
        BatchDownloader.getInstance().startBatch(42L, requests, run2, "Liveaction")
        waitFor { run2.failed != null || run2.done }

        assertNull(run2.failed)
        assertEquals(2, run2.saved.size)
        assertEquals(fetchedBefore, server.requests.count { it == "/v/1_video" })
        assertArrayEquals(first, File(dir, "1_video").readBytes())
        assertArrayEquals(second, File(dir, "2_video").readBytes())
    }
}
