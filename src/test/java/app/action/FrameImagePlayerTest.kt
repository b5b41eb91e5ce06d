/*
 * Checks that the frame player, once set on the play view, shows the first frame as soon as frames
 * are set. Two PNGs of widths 20 and 30 are written to a temporary folder and named by path in
 * JSON parsed with Gson. The test then reads the width of the bitmap that is shown.
 */
package app.action

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.Gson
import com.google.gson.avo.ActionFrames
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FrameImagePlayerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Writes a PNG of width × 10 pixels to the temporary folder and returns its path for the frame
     * JSON; the two frames get different widths so the shown one can be told apart.
     */
    private fun picture(name: String, width: Int): String {
        val file = folder.newFile(name)
        file.outputStream().use { Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    @Test
    fun thePlayViewShowsTheFirstPictureOfTheExerciseAtOnce() {
        val context = RuntimeEnvironment.getApplication()
        val json = """{"actionId":7,"type":0,"frames":[{"url":"${picture("a.png", 20)}","rate":500},{"url":"${picture("b.png", 30)}","rate":500}]}"""
        val view = ActionPlayView(context)
        view.player = FrameImagePlayer(context)

        view.setActionFrames(Gson().fromJson(json, ActionFrames::class.java))

        // The watermark comes first, then the picture.
        assertEquals(2, view.childCount)
        val shown = (view.getChildAt(1) as ImageView).drawable
        assertTrue(shown is BitmapDrawable)
        // Width 20 is a.png, the first frame; 30 would mean the second one was shown.
        assertEquals(20, (shown as BitmapDrawable).bitmap.width)
        // No assertion follows these calls; the test only requires that they run without throwing.
        view.pause()
        view.player?.start2()
    }
}
