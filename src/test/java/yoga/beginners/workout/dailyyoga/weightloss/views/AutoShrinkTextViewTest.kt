package yoga.beginners.workout.dailyyoga.weightloss.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import testing.layOut

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AutoShrinkTextViewTest {

    @Test
    fun aLongWordWrapsOntoFullLines() {
        val title = AutoShrinkTextView(RuntimeEnvironment.getApplication(), null)
        title.layoutParams = ViewGroup.LayoutParams(0, 0)
        // The view sets its height to the lines it draws
        fun drawnHeight(text: String, width: Int): Int {
            title.text = text
            title.layOut(width, 4000)
            title.draw(Canvas(Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888)))
            return title.layoutParams.height
        }
        val oneLine = drawnHeight("0", 1000)
        // Lines of ten digits: "00 " and seven digits of the long word, then ten, then the last three
        val width = title.paint.measureText("0000000000").toInt() + 1
        assertEquals(3 * oneLine, drawnHeight("00 " + "0".repeat(20), width))
    }
}
