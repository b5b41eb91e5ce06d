/*
 * Checks how a compare row places its picture and description under left-to-right and
 * right-to-left languages. It first builds a row under the default language and checks that the
 * picture is pinned to the parent's start. It then switches the app to Arabic and builds both row
 * types, checking the constraints on each picture and description. The JVM default locale is saved
 * when the test object is created and restored after each test, so the language switch does not
 * carry into later tests.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import locale.LocaleHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.util.Locale

/** In a right-to-left language the compare rows put their picture at the end and the texts before it. */
@RunWith(RobolectricTestRunner::class)
class CompareItemViewTest {

    private val context = RuntimeEnvironment.getApplication()
    private val defaultLocale: Locale = Locale.getDefault()

    @After
    fun restoreDefaultLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun rightToLeftPutsThePictureAtTheEnd() {
        val ltr = CompareItemView(context, null)
        val ltrImage = ltr.findViewById<ImageView>(R.id.iv)!!.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, ltrImage.startToStart)

        // The language is chosen by its index in getSupportedLanguages, found by matching the "ar"
        // code.
        LocaleHelper.setLanguage(context, LocaleHelper.getSupportedLanguages().indexOfFirst { it.code == "ar" })
        // Both rows are created after the switch, so they are built under the right-to-left
        // language.
        for (row in listOf(CompareItemView(context, null), CompareItemOursView(context, null))) {
            val image = row.findViewById<ImageView>(R.id.iv)!!.layoutParams as ConstraintLayout.LayoutParams
            val description = row.findViewById<TextView>(R.id.des_tv)!!.layoutParams as ConstraintLayout.LayoutParams
            // The picture is pinned to the parent's end and its start constraint is cleared.
            assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, image.endToEnd)
            assertEquals(ConstraintLayout.LayoutParams.UNSET, image.startToStart)
            // The description runs from the parent's start to the picture's start, and its
            // startToEnd link is cleared so it is not also attached after the picture.
            assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, description.startToStart)
            assertEquals(R.id.iv, description.endToStart)
            assertEquals(ConstraintLayout.LayoutParams.UNSET, description.startToEnd)
        }
    }
}
