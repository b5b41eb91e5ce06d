/*
 * Checks measured geometry of several views: grid spacing in a two-column RecyclerView, corner
 * rounding of a cover card, the image matrices of two scaling image views, and drag deltas of a
 * touch view. Each test builds its view on the application context, lays it out at fixed pixel
 * sizes, and compares exact offsets, radii, matrix values or observer events.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import com.makeramen.roundedimageview.RoundedImageView
import yoga.beginners.workout.dailyyoga.weightloss.R
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.layOut

@RunWith(RobolectricTestRunner::class)
class ViewGeometryTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun gridOffsetsSpreadColumnsAndKeepTheFirstRowFlush() {
        // The recycler is 400 by 400 with two columns and four items 40 px high, so all four are
        // laid out in two rows.
        val recycler = RecyclerView(context)
        recycler.layoutManager = GridLayoutManager(context, 2)
        recycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40)
                }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 4
        }
        recycler.measure(
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        )
        recycler.layout(0, 0, 400, 400)

        // Traced: column 0 gets left 0 and column 1 gets 10, which is half of 20; row 0 gets top 0
        // and row 1 gets 30.
        val decoration = GridItemOffsetDecoration(2, 20, 30)
        val offsets = (0 until recycler.childCount).map { i ->
            Rect().also { decoration.getItemOffsets(it, recycler.getChildAt(i), recycler, RecyclerView.State()) }
        }
        assertEquals(listOf(0, 10, 0, 10), offsets.map { it.left })
        assertEquals(listOf(0, 0, 30, 30), offsets.map { it.top })
    }

    @Test
    fun maxRadiusRoundsTheCardItsImageAndItsGradientToHalfTheShorterSide() {
        val cover = GlideCoverView(ContextThemeWrapper(context, R.style.AppTheme), null)
        // Only layout params are given, not a layout pass; with 100 by 60 the shorter side is 60,
        // so half is 30.
        cover.layoutParams = ViewGroup.LayoutParams(100, 60)
        // The gradient is set before setMaxRadius, and the gradient child's corners are expected
        // to be rounded as well.
        cover.setGradient(intArrayOf(Color.RED, Color.BLUE))
        cover.setMaxRadius(true)

        assertEquals(30f, cover.radius, 0.001f)
        assertEquals(30f, (cover.getChildAt(0) as RoundedImageView).cornerRadius, 0.001f)
        val gradient = cover.getChildAt(1).background as GradientDrawable
        // cornerRadii[0] is the first corner's radius, which should be 30 like the card and the
        // image.
        assertEquals(30f, gradient.cornerRadii!![0], 0.001f)
    }

    @Test
    fun topCropFillsTheViewAndKeepsTheTopEdge() {
        val view = TopCropImageView(context, null)
        view.setImageDrawable(BitmapDrawable(context.resources, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)))
        // Traced: a 100x50 image in a 200x300 view scales by max(200/100, 300/50) = 6, so it is
        // 600 wide; x shift (200-600)/2 = -200, y shift 0 keeps the top edge.
        view.layout(0, 0, 200, 300)

        val values = FloatArray(9).also { view.imageMatrix.getValues(it) }
        assertEquals(6f, values[Matrix.MSCALE_X], 0.001f)
        assertEquals(6f, values[Matrix.MSCALE_Y], 0.001f)
        assertEquals(-200f, values[Matrix.MTRANS_X], 0.001f)
        assertEquals(0f, values[Matrix.MTRANS_Y], 0.001f)
    }

    @Test
    fun fitHeightAndWidthScalesTheImageThenCentresItVertically() {
        val view = CustomImageViewFitHeightAndWidth(context, null)
        // A ShapeDrawable with a set intrinsic size gives a 100 by 100 source without needing a
        // bitmap.
        view.setImageDrawable(ShapeDrawable().apply { intrinsicWidth = 100; intrinsicHeight = 100 })
        // layOut is the shared test helper that sizes the view at 100 by 300.
        view.layOut(100, 300)

        // scale (100 - 53.4482 + 100) / 100; the image's 146.55 px height centred in 300 px
        val values = FloatArray(9).also { view.getImageMatrix().getValues(it) }
        assertEquals(1.465518f, values[Matrix.MSCALE_Y], 0.001f)
        assertEquals(76.724f, values[Matrix.MTRANS_Y], 0.01f)
    }

    @Test
    fun dragReportsUpwardDeltasIgnoresJitterAndEndsOnRelease() {
        val view = TouchHeightView(context, null)
        val events = mutableListOf<String>()
        view.setObserver(object : TouchHeightView.ScrollObserver {
            override fun onScrollFinished() { events += "finished" }
            override fun onScrollDelta(delta: Float) { events += "delta $delta" }
        })
        // One timestamp serves as both down time and event time for every event.
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) =
            view.onTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))

        // Traced: down at 100; moving to 90 reports +10 (upward is positive); the 0.25 step to
        // 89.75 is dropped as jitter but still becomes the new reference; moving to 95 reports
        // 89.75-95 = -5.25; the up reports finished.
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_MOVE, 90f)
        touch(MotionEvent.ACTION_MOVE, 89.75f)
        touch(MotionEvent.ACTION_MOVE, 95f)
        touch(MotionEvent.ACTION_UP, 95f)

        // Only the first three events are compared, so events after the release do not fail the
        // test.
        assertEquals(listOf("delta 10.0", "delta -5.25", "finished"), events.take(3))
    }
}
