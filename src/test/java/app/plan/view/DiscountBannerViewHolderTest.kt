package app.plan.view

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingPriceHelper
import app.exposure.TrainingFragment2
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
 * The discount banner of the plan tab. The plan tab shows it only for some remote language
 * settings, and this version fixes that setting to one that hides it (RemoteConfigStore.getSecondaryValue);
 * so the banner's own offer is checked on the plan tab's layout outside the tab (the main screen runs
 * the licence check): the offer, a buy tap that needs the store, and closing it.
 */
@RunWith(RobolectricTestRunner::class)
class DiscountBannerViewHolderTest {

    @Test
    fun theBannerOffersTheDiscountABuyTapNeedsTheStoreAndItCloses() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TrainingFragment2()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, host.findViewById<View>(R.id.discount_ly).visibility)

        val page = LayoutInflater.from(host).inflate(R.layout.fragment_training_new, null)
        val banner = page.findViewById<View>(R.id.discount_ly).apply { visibility = View.VISIBLE }
        DiscountBannerViewHolder(banner)
        assertEquals("SAVE", banner.findViewById<TextView>(R.id.tv_discount).text.toString())

        // Buying needs the store: no purchase starts and the user stays unpaid.
        banner.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(host.getString(R.string.toast_network_error), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(BillingPriceHelper.isPremiumUser(host))

        banner.findViewById<View>(R.id.iv_close_discount).performClick()
        assertEquals(View.GONE, banner.visibility)
    }
}
