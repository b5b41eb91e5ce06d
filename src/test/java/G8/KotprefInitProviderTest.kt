package G8

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KotprefInitProviderTest {

    @Test
    fun theManifestProviderHandsThePreferencesTheAppContext() {
        val app = RuntimeEnvironment.getApplication()
        // Android creates the manifest's providers at start; Robolectric does so on first use.
        app.contentResolver.acquireContentProviderClient("yoga.beginners.workout.dailyyoga.weightloss.kotprefinitprovider")

        assertSame(app, c_2.context)
    }
}
