/*
 * Checks that a medal list shows only the medals of its latest setMedals call and keeps its Flow
 * helper referencing those item views in order. A click should hand the listener the very Medal
 * object that was passed in. refreshItems should redraw an item from changes made to that object
 * afterwards. The helpers collect the MedalItemView children of root_cl and read the drawable
 * resource an item's icon was created from.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.view.ContextThemeWrapper
import android.widget.ImageView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import app.calendar.Medal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class MedalListViewTest {

    /**
     * The view is built on the app theme, so a themed context is supplied instead of the bare
     * application.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * Each medal gets its id, a title and two drawable resources; the test shows the first on a
     * medal with no unlock time and the second once an unlock time is set.
     */
    private fun medal(id: Int) = Medal(id, "Medal $id", R.drawable.ic_emoji_cry, R.drawable.ic_emoji_star)

    private fun items(list: MedalListView) =
        list.findViewById<ConstraintLayout>(R.id.root_cl).let { root ->
            (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<MedalItemView>()
        }

    /**
     * Uses the Robolectric shadow to report which resource id the icon drawable was created from.
     */
    private fun iconOf(item: MedalItemView) =
        shadowOf(item.findViewById<ImageView>(R.id.medal_iv).drawable).createdFromResId

    @Test
    fun medalsAreListedReplacedClickedAndRefreshed() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.medal_list_title, "Workouts").build()
        val list = MedalListView(context, attrs)
        val clicked = mutableListOf<Medal>()
        list.setOnMedalClickListener(object : MedalListView.OnMedalClickListener {
            override fun onMedalClick(medal: Medal) { clicked += medal }
        })

        list.setMedals(listOf(medal(1), medal(2), medal(3)))
        val second = medal(5)
        // The second call replaces the three earlier medals, so exactly two items remain.
        list.setMedals(listOf(medal(4), second))

        val shown = items(list)
        assertEquals(2, shown.size)
        // The Flow's referenced ids must equal the item view ids in the same order.
        assertEquals(shown.map { it.id }, list.findViewById<Flow>(R.id.list_flow).referencedIds.toList())

        shown[1].performClick()
        // assertSame requires the listener to receive the same Medal instance, not a copy.
        assertSame(second, clicked.single())

        assertEquals(R.drawable.ic_emoji_cry, iconOf(shown[1]))
        // Only the Medal object is changed here; the icon switches after refreshItems, through the
        // same item view as before.
        second.unlockTime = 1_700_000_000_000L
        list.refreshItems()
        assertEquals(R.drawable.ic_emoji_star, iconOf(shown[1]))
    }
}
