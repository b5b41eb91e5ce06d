/*
 * Checks that setting frames on a play view with the live player looks up the video off the main
 * thread. A context wrapper records the thread of every getFilesDir call. After the frames are
 * set, at least one call must have come and none from the main thread.
 */
package app.common

import android.content.ContextWrapper
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import java.io.File
import java.util.Collections
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class LiveActionPlayerTest {

    @Test
    fun theExerciseVideoIsLookedUpOnTheDiskAwayFromTheScreensThread() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The video is looked up in the player's files folder: the context notes the threads that ask for it.
        val askedFrom = Collections.synchronizedList(mutableListOf<Thread>())
        val context = object : ContextWrapper(host) {
            override fun getFilesDir(): File = super.getFilesDir().also { askedFrom += Thread.currentThread() }
        }
        val view = ActionPlayView(host).also { host.setContentView(it) }
        view.player = LiveActionPlayer(context, 7L)
        // Calls made while building the player are dropped, so only the lookups caused by
        // setActionFrames count.
        askedFrom.clear()

        view.setActionFrames(ActionFrames(5, emptyList()))
        // Waits until a lookup has happened, then checks that none of them ran on the main
        // looper's thread.
        waitFor { askedFrom.isNotEmpty() }
        assertTrue(askedFrom.none { it == Looper.getMainLooper().thread })
    }
}
