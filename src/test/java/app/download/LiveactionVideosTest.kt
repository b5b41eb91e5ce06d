/*
 * Drives the live-action video config and store end to end. MediaUrls points at a closed local
 * port, so the remote fetch finds nothing and the JSON passed to updateConfig is what takes
 * effect. The test then plays the part of a finished download by hand, writing a file at the
 * configured version and passing it to NativeVideoStore and UpdateConfigHelper, and checks that
 * the video becomes available only for the true flag.
 */
package app.download

import analytics.AppContextHolder
import app.download3.LocalFileServer
import app.url.DownloadParam
import app.url.MediaUrls
import com.liulishuo.okdownload.OkDownloadProvider
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import liveaction.CacheStorage
import liveaction.NativeVideoStore
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import testing.waitFor

@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class LiveactionVideosTest {

    @After
    fun tearDown() {
        // Resets the addresses and params so later tests do not inherit the closed port.
        MediaUrls.configure("", emptyList(), null)
    }

    @Test
    fun configNamesTheVersionAndADownloadedVideoOfThatVersionBecomesPlayable() {
        val context = AppContextHolder.getContext()
        // Sets the download library's context directly before any download code runs.
        OkDownloadProvider.context = context
        val param = DownloadParam(path = "/liveaction")
        // nothing answers at the config address (a closed port here), so the app's default config applies
        val closedPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        MediaUrls.configure("127.0.0.1:$closedPort", listOf(param), null)
        // updateConfig runs on the IO dispatcher, and the test polls the job instead of blocking
        // its own thread on it.
        val update = GlobalScope.launch(Dispatchers.IO) {
            UpdateConfigHelper.updateConfig(context, param, "{\"man\": {\"12\": 3}}")
        }
        waitFor { update.isCompleted }

        // The version under "man" is read with the true flag; the false flag gets 1, since the
        // JSON gives nothing for it.
        assertEquals(3, UpdateConfigHelper.getVideoVersion(12, true, param))
        assertEquals(1, UpdateConfigHelper.getVideoVersion(12, false, param))
        assertFalse(UpdateConfigHelper.hasNativeData(12, true, param))
        // No video file exists yet, so the store returns null even though the config names version
        // 3.
        assertNull(NativeVideoStore.getVideoFile(context, 12, null, true, param))

        // what a finished download hands on: the file at that version, then the store and the config
        val video = ByteArray(2048) { 5 }
        // Order matters here: the file must sit at the version 3 path before the store records it
        // and the config is updated with VideoConfig(3, 1, 12).
        CacheStorage.getDownloadVideoFile(context, 12, 3, true, param).writeBytes(video)
        NativeVideoStore.updateNativeVideo(context, 12, 3, true, param)
        UpdateConfigHelper.updateConfig(context, true, UpdateConfigHelper.VideoConfig(3, 1, 12), param)

        assertTrue(UpdateConfigHelper.hasNativeData(12, true, param))
        assertArrayEquals(video, NativeVideoStore.getVideoFile(context, 12, null, true, param)!!.readBytes())
        // Only the true flag's video is on disk, so the false flag still counts as not downloaded.
        assertTrue(FBLiveactionDownloadHelper.areVideosDownloaded(context, listOf(12), true, param))
        assertFalse(FBLiveactionDownloadHelper.areVideosDownloaded(context, listOf(12), false, param))
    }
}
