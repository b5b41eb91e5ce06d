/*
 * Hosts DiscountCardFragment alone in a plain AppCompatActivity under Robolectric and checks its
 * offer label. A claim tap with no billing store reachable must show an AlertDialog with the
 * network-error text and leave BillingPriceHelper reporting a non-premium user.
 */
package app.discount

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingPriceHelper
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
 * The discount card of the unused paywall variants, shown on its own: its offer, and a claim that
 * needs the store (no purchase starts; the user stays unpaid).
 */
@RunWith(RobolectricTestRunner::class)
class DiscountCardFragmentTest {

    @Test
    fun claimWithoutTheStoreStartsNoPurchase() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, DiscountCardFragment()).commitNow()
        // Drains the main looper so that work posted while the fragment's view was built has run
        // before the label is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("SAVE%", host.findViewById<TextView>(R.id.tv_discount).text.toString())

        host.findViewById<TextView>(R.id.tv_claim_now).performClick()
        // Drained again so anything the click posted has run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        // getLatestDialog gives the most recent dialog shown; the cast fails the test if it is not
        // an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(host.getString(R.string.toast_network_error), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(BillingPriceHelper.isPremiumUser(host))
    }
}
