/*
 * Drives the onboarding's welcome screens under Robolectric, each test on its own. A new user goes
 * from the launcher to the video welcome, and the video's end leads on to the first part. The
 * second welcome's start button opens that part and closes the screen. Created alone, the second
 * welcome also downloads a voice zip from a local server and unpacks it into the app's files.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide

import android.content.Intent
import android.widget.VideoView
import app.audio2.AudioPrefs
import app.download3.LocalFileServer
import audio.AudioParams
import com.liulishuo.okdownload.OkDownloadProvider
import download.ResourceDownloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.SplashActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuidePartActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The welcome screens that open the onboarding. */
@RunWith(RobolectricTestRunner::class)
class NewWelcomeActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aNewUserWatchesTheWelcomeVideoThenStartsTheOnboarding() {
        // Unlike the launcher tests, the user is not marked as not new here, so the launcher's
        // first started screen is the video welcome.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(context, SplashActivity::class.java)).create().get()
        val welcomeIntent = shadowOf(splash).nextStartedActivity
        assertEquals(NewWelcomeActivity::class.java.name, welcomeIntent.component?.className)

        val welcome = Robolectric.buildActivity(NewWelcomeActivity::class.java, welcomeIntent).setup().get()
        val video = welcome.findViewById<VideoView>(R.id.video_view)
        // The shadow plays no video, so the test calls the completion listener itself, with no
        // player.
        shadowOf(video).onCompletionListener.onCompletion(null)

        // The app's language is not one of the two that may see variant B: variant A's first part opens
        // the welcome video routes from a background lookup, then starts the next screen and closes
        var next: Intent? = null
        // The intent is kept inside the lambda because nextStartedActivity takes it off the queue:
        // a second read would return null.
        waitFor { next = shadowOf(welcome).nextStartedActivity; next != null }
        assertEquals(GuidePartActivity::class.java.name, next!!.component?.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun welcomeV2StartButtonOpensTheOnboardingAndCloses() {
        val welcome = Robolectric.buildActivity(NewWelcomeActivityV2::class.java).setup().get()

        welcome.findViewById<android.view.View>(R.id.tv_go).performClick()

        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(GuidePartActivity::class.java.name, next.component?.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun welcomeFetchesTheBaseVoiceGroupAndUnpacksIt() {
        // The zip holds one entry, "hello", of 16 bytes (each one a 1), so an unpacked file of
        // length 16 shows the entry was written out in full.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("hello")); it.write(ByteArray(16) { 1 }); it.closeEntry() }
        }.toByteArray()
        val server = LocalFileServer()
        // The server answers only this path, so the download has to resolve to it from the swapped
        // base URL.
        server.serve("/${context.packageName}/man/v1/sara/base_voice_data_tts2_v2.zip", zip)
        OkDownloadProvider.context = context
        // The base URL is shared state: it is saved here and restored in finally, so that later
        // tests do not reach the stopped server.
        val defaultUrl = ResourceDownloader.baseUrl
        ResourceDownloader.baseUrl = server.url("/")
        try {
            Robolectric.buildActivity(NewWelcomeActivityV2::class.java).setup()

            // The test waits for the zip to be marked verified before it checks the unpacked file.
            waitFor { AudioPrefs.isZipVerified(context, AudioParams()) }
            val voiceDir = File(context.filesDir, "audio_data/data/microsoft/v1/sara")
            assertEquals(16L, File(voiceDir, "hello").length())
        } finally {
            ResourceDownloader.baseUrl = defaultUrl
            server.stop()
        }
    }
}
