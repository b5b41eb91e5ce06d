/*
 * Checks that VideoViewHolder.setupVideo clears what a container already holds. It then adds a
 * single view that holds a VideoView and a cover image, with the cover visible before anything
 * plays.
 */
package app.ui.widgets

import android.view.View
import android.widget.FrameLayout
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class VideoViewHolderTest {

    @Test
    fun videoHeaderReplacesTheBoxContentAndShowsTheCoverFirst() {
        val box = FrameLayout(RuntimeEnvironment.getApplication())
        // A placeholder child, so a child count of 1 afterwards shows the old content was replaced
        // rather than added to.
        box.addView(View(box.context))

        VideoViewHolder(box).setupVideo()

        assertEquals(1, box.childCount)
        assertNotNull(box.findViewById<VideoView>(R.id.video_view))
        assertEquals(View.VISIBLE, box.findViewById<View>(R.id.cover_image).visibility)
    }
}
