/*
 * Binds a single LoadingAdapter item and checks that its view is a square sized from the screen
 * width and shows the drawable it was given.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class LoadingAdapterTest {

    @Test
    fun eachPictureIsASquareOfATenthOfTheScreenLessItsPadding() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = LoadingAdapter(mutableListOf(R.drawable.ic_indicator_select))
        // A bare FrameLayout serves as the parent for creating the view holder.
        val holder = adapter.createViewHolder(FrameLayout(context), 0)
        adapter.bindViewHolder(holder, 0)

        val padding = context.resources.getDimension(R.dimen.dp_10).toInt()
        // The side is width × 0.4 / 3 − padding, cut to an integer. For example, a 1080-pixel
        // width with 10 pixels of padding gives 1080 × 0.4 / 3 = 144, minus 10, which is 134.
        val side = (context.resources.displayMetrics.widthPixels * 0.4 / 3 - padding).toInt()
        assertEquals(side, holder.itemView.layoutParams.width)
        assertEquals(side, holder.itemView.layoutParams.height)
        val image = holder.itemView.findViewById<ImageView>(R.id.img)
        // createdFromResId tells which resource the ImageView's drawable was loaded from.
        assertEquals(R.drawable.ic_indicator_select, shadowOf(image.drawable).createdFromResId)
    }
}
