/*
 * Checks UserCommentIndicator's three dots, left, mid and right for indices 0, 1 and 2. The
 * selected index gets ic_indicator_select and the others get ic_indicator_unselect. An index past
 * 2 leaves all three unselected.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide.adapter

import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class UserCommentIndicatorTest {

    /**
     * Built with a null attribute set, as when a view is created from code. JUnit makes a new test
     * object for each test, so each test gets a new indicator.
     */
    private val indicator = UserCommentIndicator(RuntimeEnvironment.getApplication(), null)

    private fun shown(id: Int) = shadowOf((indicator.findViewById<ImageView>(id)).drawable).createdFromResId

    @Test
    fun onlyTheSelectedCommentsDotIsHighlighted() {
        indicator.selectIndicator(2)

        assertEquals(R.drawable.ic_indicator_unselect, shown(R.id.left_iv))
        assertEquals(R.drawable.ic_indicator_unselect, shown(R.id.mid_iv))
        assertEquals(R.drawable.ic_indicator_select, shown(R.id.right_iv))

        indicator.selectIndicator(1)
        assertEquals(R.drawable.ic_indicator_select, shown(R.id.mid_iv))
        assertEquals(R.drawable.ic_indicator_unselect, shown(R.id.right_iv))
    }

    @Test
    fun anIndexOutsideTheThreeCommentsClearsAllDots() {
        indicator.selectIndicator(0)
        // Selecting 0 first lights a dot, so index 5 must actually clear it rather than find
        // nothing lit.
        indicator.selectIndicator(5)

        assertEquals(R.drawable.ic_indicator_unselect, shown(R.id.left_iv))
        assertEquals(R.drawable.ic_indicator_unselect, shown(R.id.mid_iv))
        assertEquals(R.drawable.ic_indicator_unselect, shown(R.id.right_iv))
    }
}
