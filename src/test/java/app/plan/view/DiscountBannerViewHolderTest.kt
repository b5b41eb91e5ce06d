package app.plan.view

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingPriceHelper
import app.exposure.TrainingFragment2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The discount banner of the plan tab (job 6), in the plan tab as the app shows it (the tab on its own:
 * the main screen runs the licence check): the offer for non-premium users, a buy tap that needs the
 * store, and the banner going away once the user is subscribed.
 */
@RunWith(RobolectricTestRunner::class)
class DiscountBannerViewHolderTest {

    @After
    fun notSubscribed() {
        BillingPriceHelper.getSubscribedLiveData().value = false
    }

    @Test
    fun offersTheDiscountToNonPremiumUsersUntilTheyAreSubscribed() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TrainingFragment2()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val banner = host.findViewById<View>(R.id.discount_ly)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("SAVE", host.findViewById<TextView>(R.id.tv_discount).text.toString())

        // Buying needs the store: no purchase starts and the user stays unpaid.
        banner.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(host.getString(R.string.toast_network_error), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(BillingPriceHelper.isPremiumUser(host))
        assertEquals(View.VISIBLE, banner.visibility)

        BillingPriceHelper.getSubscribedLiveData().value = true
        assertEquals(View.GONE, banner.visibility)
    }
}
