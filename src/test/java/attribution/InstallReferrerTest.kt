/*
 * Checks InstallReferrerReader and the classifySource extension. The reader queries an installed
 * content provider for a referrer string and falls back to a fixed code when none is installed.
 * FeatureFlags.referrerOverride takes precedence over both. classifySource maps referrer strings
 * to numeric source codes, with 99 when nothing matches.
 */
package attribution

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallReferrerTest {

    /**
     * Answers every query with one row in the install_referrer, is_ct and actual_timestamp
     * columns. The other methods report nothing found or changed.
     */
    class FacebookReferrerProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("install_referrer", "is_ct", "actual_timestamp")).apply {
                // The referrer has data and nonce parameters next to its utm_source, and the test
                // expects classifySource to give it 3.
                addRow(arrayOf<Any>("utm_source=apps.facebook.com&data=x&nonce=y", 1, 0))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @After
    fun clearOverride() {
        // referrerOverride is shared static state, so resetting it after each test keeps one
        // test's override from reaching the next.
        FeatureFlags.referrerOverride = ""
    }

    @Test
    fun referrerIsReadFromTheFirstInstalledProviderAndClassified() {
        val authority = "com.facebook.katana.provider.InstallReferrerProvider"
        val app = RuntimeEnvironment.getApplication()
        // Two registrations are needed: Robolectric must create the provider for the authority,
        // and the package manager's shadow must list it so it shows up as installed.
        Robolectric.setupContentProvider(FacebookReferrerProvider::class.java, authority)
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            this.authority = authority
            name = FacebookReferrerProvider::class.java.name
            packageName = app.packageName
        })
        val referrer = InstallReferrerReader().getInstallReferrer(RuntimeEnvironment.getApplication(), "123")
        assertEquals("utm_source=apps.facebook.com&data=x&nonce=y", referrer)
        assertEquals(3, referrer!!.classifySource())
    }

    @Test
    fun noProviderGivesItsCodeAndAnOverrideWins() {
        val reader = InstallReferrerReader()
        // With no provider registered, the reader returns this fixed code rather than null.
        // Setting the override then replaces it.
        assertEquals("FTFMIRCP", reader.getInstallReferrer(RuntimeEnvironment.getApplication(), "123"))
        FeatureFlags.referrerOverride = "gclid=abc"
        assertEquals("gclid=abc", reader.getInstallReferrer(RuntimeEnvironment.getApplication(), "123"))
    }

    @Test
    fun sourcesAreClassifiedInRuleOrder() {
        // The gclid string also carries data and nonce parameters like the provider referrer that
        // maps to 3, yet it maps to 1. The test title holds that the rules are tried in order.
        assertEquals(1, "gclid=1&data=x&nonce=y".classifySource())
        assertEquals(4, "applovin_x".classifySource())
        assertEquals(6, "moloco_x".classifySource())
        // An organic store referrer in the same query-string form gives 0, while an unknown source
        // gives 99.
        assertEquals(0, "utm_source=google-play&utm_medium=organic".classifySource())
        assertEquals(99, "utm_source=other".classifySource())
    }
}
