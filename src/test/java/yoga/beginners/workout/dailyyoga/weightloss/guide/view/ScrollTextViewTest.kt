package yoga.beginners.workout.dailyyoga.weightloss.guide.view

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScrollTextViewTest {

    @Test
    fun aPriceDigitColumnScrollsToItsEndDigit() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val digit = AppCompatTextView(activity).apply { layoutParams = ViewGroup.LayoutParams(100, 50) }
        val column = ScrollTextView(activity)
        activity.setContentView(column, ViewGroup.LayoutParams(100, 50))
        // As ScrollPriceView fills a column: the start digit, four filler digits, the end digit
        column.setItems(digit, listOf("2", "5", "7", "1", "3", "9"), true)
        shadowOf(Looper.getMainLooper()).idle()

        column.startScroll(200f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val layoutManager = column.layoutManager as LinearLayoutManager
        val shown = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition()) as TextView
        assertEquals("9", shown.text.toString())
    }
}
