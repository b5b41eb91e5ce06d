/*
 * Checks that VisibilityState puts back the visibility of views still under the root. A view
 * removed before restoring keeps whatever visibility it was given after the save.
 */
package app.training

import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VisibilityStateTest {

    @Test
    fun savedVisibilitiesComeBack() {
        val root = FrameLayout(RuntimeEnvironment.getApplication())
        val shown = View(root.context).apply { id = 1 }
        val hidden = View(root.context).apply { id = 2; visibility = View.GONE }
        root.addView(shown)
        root.addView(hidden)

        val state = VisibilityState()
        state.saveVisibilities(root)
        shown.visibility = View.INVISIBLE
        hidden.visibility = View.VISIBLE
        // The view saved as GONE is taken out before restoring, so the restore cannot reach it.
        root.removeView(hidden)
        state.restoreVisibilities(root)

        assertEquals(View.VISIBLE, shown.visibility)
        // The view was saved as GONE but had left the root, so it keeps the VISIBLE it was given
        // after saving.
        assertEquals(View.VISIBLE, hidden.visibility)
    }
}
