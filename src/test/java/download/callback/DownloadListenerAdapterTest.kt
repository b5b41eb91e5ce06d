/*
 * Checks that DownloadListenerAdapter turns okdownload's raw DownloadListener callbacks into its
 * own simpler ones. Recorder overrides the simple callbacks and logs each one as a string. The
 * test calls the raw interface as the download engine would, then compares the log in order.
 */
package download.callback

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownloadProvider
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloadListenerAdapterTest {

    /**
     * retry and connected are logged too, but the calls below trigger neither, so neither appears
     * in the expected list.
     */
    private class Recorder : DownloadListenerAdapter() {
        val calls = mutableListOf<String>()
        override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
            calls.add("start")
        }
        override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
            calls.add("retry $cause")
        }
        override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
            calls.add("connected")
        }
        override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
            calls.add("progress $currentOffset")
        }
        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
            calls.add("end $cause")
        }
    }

    @Test
    fun downloadStepsReachTheListenerAsStartProgressAndEnd() {
        val app = RuntimeEnvironment.getApplication()
        // Gives okdownload the test application as its context before a task is built.
        OkDownloadProvider.context = app
        val task = DownloadTask.Builder("https://example.invalid/pack.zip", app.cacheDir).setFilename("pack.zip").build()
        val recorder = Recorder()
        // The download engine sees the adapter only as okdownload's DownloadListener.
        val engineView: DownloadListener = recorder

        engineView.taskStart(task)
        engineView.fetchProgress(task, 0, 40L)
        // Progress adds up across blocks: 40 from block 0, then 60 from block 1. The adapter
        // reports the running offset, 40 and then 40 + 60 = 100, not each increment.
        engineView.fetchProgress(task, 1, 60L)
        engineView.taskEnd(task, EndCause.COMPLETED, null)

        assertEquals(listOf("start", "progress 40", "progress 100", "end COMPLETED"), recorder.calls)
    }
}
