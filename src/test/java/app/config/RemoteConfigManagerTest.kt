package app.config

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.waitFor

/** The remote settings' fetch: Remote Config's stand-in has no server, so every fetch fails. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigManagerTest {

    @Test
    fun aFailedFetchTellsTheCallerSo() {
        val config = RemoteConfigManager.getInstance(null)
        shadowOf(Looper.getMainLooper()).idle() // the first fetch, made when the manager is made, ends

        val results = mutableListOf<Boolean>()
        config.fetchConfig { results += it }
        waitFor { results.isNotEmpty() }
        assertEquals(listOf(false), results)
    }
}
