package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import app.billing.BillingPriceHelper
import app.iap.SkuRegistry
import billing.BillingStorage
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.iap.PayActivity

/**
 * The old onboarding's end: joining the generated plan sends a premium user to the main screen (not started here: its
 * home fragment runs the licence check) and everyone else to the paywall, and forgets the answers. The
 * result page's own views read hidden colours ("" at run time), so the page can't lay out here and its
 * join (the main button's action) is called on the page as created.
 */
@RunWith(RobolectricTestRunner::class)
class PlanGenerationResultActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    @After
    fun emptyStore() {
        BillingClient.clearStore()
        SkuRegistry.subsSkus.clear()
        BillingStorage.setPurchaseList(emptyList())
        BillingPriceHelper.isSubscribed = false
    }

    private fun joinedTo(): String? {
        WelcomeGuideActivity.store.step = 1
        val page = Robolectric.buildActivity(PlanGenerationResultActivity::class.java).create().get()
        while (shadowOf(page).peekNextStartedActivity() != null) shadowOf(page).nextStartedActivity
        page.onNext()
        assertEquals(0, WelcomeGuideActivity.store.gender())
        return shadowOf(page).nextStartedActivity?.component?.className
    }

    @Test
    fun joiningSendsPremiumUsersToTheAppAndOthersToThePaywall() {
        assertEquals(PayActivity::class.java.name, joinedTo())

        BillingClient.addStorePurchase(
            BillingClient.ProductType.SUBS,
            Purchase("""{"orderId":"GPA.1","productIds":["year"],"purchaseTime":1,"purchaseToken":"t"}""", "")
        )
        BillingPriceHelper.queryPurchases()
        waitFor { BillingPriceHelper.isPremiumUser(context) }
        assertTrue(BillingPriceHelper.isPremiumUser(context))
        assertEquals(LWIndexActivity::class.java.name, joinedTo())
    }
}
