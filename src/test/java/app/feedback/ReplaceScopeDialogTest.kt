package app.feedback

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The replace question shows the old and the new exercise side by side, each playing its demo. */
@RunWith(RobolectricTestRunner::class)
class ReplaceScopeDialogTest {

    @Test
    fun bothDemosHoldWhileTheScreenIsAwayAndGoOnWhenItComesBack() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // Both demos read their frames under the key StringDecoder.decode("", ""), that is "": both show these.
        val dialog = ReplaceScopeDialog().apply { arguments = bundleOf("" to ActionFrames(5, emptyList())) }
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, dialog).commitNow()
        val demos = listOf(R.id.tv_old_action, R.id.tv_new_action).map { dialog.requireView().findViewById<ActionPlayView>(it) }
        assertTrue(demos.all { it.isPlaying() })

        host.pause()
        assertTrue(demos.none { it.isPlaying() })
        host.resume()
        assertTrue(demos.all { it.isPlaying() })
    }
}
