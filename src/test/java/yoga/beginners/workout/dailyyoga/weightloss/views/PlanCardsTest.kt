/*
 * Checks two plan cards built on the app theme. For the week card, updateContent should fill
 * title, emoji, image and first text, while an empty text leaves the card's current value in
 * place. For the avatar carousel, sizes should come from its attributes, the start margin should
 * be applied once the looper runs, and setAvatars should put the given pictures in order. resOf
 * reads the resource id a view's drawable was created from.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.app.Activity
import android.os.Looper
import android.view.ContextThemeWrapper
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class PlanCardsTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    private fun resOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun weekPlanShowsGivenContentAndKeepsDefaultsForEmptyParts() {
        val card = WeekPlanView(context)
        // Text_2 is set by hand first, so the empty fourth-from-last argument can show that
        // updateContent leaves it alone.
        card.findViewById<TextView>(R.id.text_2).text = "Rest"
        // Arguments traced: "Week 1" goes to week_tv_1, the star to emoji_view, avatar 1 to img_1,
        // and "Stretch" to text_1; the three zeros and the trailing empty texts are not asserted.
        card.updateContent("Week 1", R.drawable.ic_emoji_star, R.drawable.ic_user_avatar_1, 0, 0, 0,
            "Stretch", "", "", "")

        assertEquals("Week 1", card.findViewById<TextView>(R.id.week_tv_1).text.toString())
        assertEquals(R.drawable.ic_emoji_star, resOf(card.findViewById(R.id.emoji_view)))
        assertEquals(R.drawable.ic_user_avatar_1, resOf(card.findViewById(R.id.img_1)))
        assertEquals("Stretch", card.findViewById<TextView>(R.id.text_1).text.toString())
        assertEquals("Rest", card.findViewById<TextView>(R.id.text_2).text.toString())
    }

    @Test
    fun carouselSizesAndPlacesAvatarsFromItsAttributesAndShowsTheGivenPictures() {
        // Sizes are given in px so no density scaling changes the numbers below.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.carousel_avatar_size, "30px")
            .addAttribute(R.attr.carousel_avatar_overlap, "6px")
            .build()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val carousel = UserFakeCarouselView(activity, attrs)
        activity.setContentView(carousel)
        val avatars = (1..6).map { i ->
            carousel.findViewById<ImageView>(activity.resources.getIdentifier("img_$i", "id", activity.packageName))
        }
        // The avatar width is already 30 before the looper runs.
        assertEquals(30, avatars[5].layoutParams.width)
        shadowOf(Looper.getMainLooper()).idle()
        // The start margin appears only after idling; traced, 30 * 3 - 6 * 2 = 78 px.
        assertEquals(30 * 3 - 6 * 2, (avatars[0].layoutParams as ConstraintLayout.LayoutParams).marginStart)

        val pictures = listOf(
            R.drawable.ic_user_avatar_6, R.drawable.ic_user_avatar_5, R.drawable.ic_user_avatar_4,
            R.drawable.ic_user_avatar_3, R.drawable.ic_user_avatar_2, R.drawable.ic_user_avatar_1
        )
        // Pictures are listed from avatar 6 down to avatar 1, and slot order follows list order:
        // the first slot gets avatar 6 and the sixth gets avatar 1.
        carousel.setAvatars(pictures)
        assertEquals(R.drawable.ic_user_avatar_6, resOf(avatars[0]))
        assertEquals(R.drawable.ic_user_avatar_1, resOf(avatars[5]))
        // the picture cycle started here runs for ever, so the looper is not idled again
    }
}
