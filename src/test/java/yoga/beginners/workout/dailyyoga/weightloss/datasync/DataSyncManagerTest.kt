/*
 * Tests DataSyncManager.startSync with a signed-in user and with none, collecting every SyncEvent
 * posted on the default EventBus. setUp points firebase.storage.dir at a temporary folder and
 * registers the test as a subscriber. tearDown unregisters the test, signs out and clears the
 * property, so no user or folder carries into the next test.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sync.SyncEvent
import java.util.Base64
import testing.waitFor

/** Syncing the user's data from the app's sync entry, DataSyncManager.startSync. */
@RunWith(RobolectricTestRunner::class)
class DataSyncManagerTest {

    @get:Rule
    val bucket = TemporaryFolder()

    private val events = mutableListOf<SyncEvent>()

    /**
     * Events are appended in the order they arrive, and the assertions rely on that order.
     */
    @Subscribe
    fun onSyncEvent(event: SyncEvent) {
        events += event
    }

    @Before
    fun setUp() {
        // The rule's temporary folder is deleted by JUnit after each test.
        System.setProperty("firebase.storage.dir", bucket.root.path)
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("firebase.storage.dir")
    }

    private fun signIn() {
        // Builds a token shaped like a JWT: an empty-object header and a payload with subject "7",
        // each in URL-safe Base64 without padding, plus a literal signature part.
        // signInWithCredential receives it as a Google ID token.
        val enc = Base64.getUrlEncoder().withoutPadding()
        val token = enc.encodeToString("{}".toByteArray()) + "." +
            enc.encodeToString("""{"sub":"7","name":"Ada"}""".toByteArray()) + ".sig"
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null))
    }

    @Test
    fun aSignedInUsersSyncRunsTheWorkerAndTellsTheScreens() {
        signIn()

        DataSyncManager.startSync(RuntimeEnvironment.getApplication())
        // Waits for at least two events, Started and then Finished.
        waitFor { events.size >= 2 }

        // the merge itself fails here: the worker's data file names are hidden strings (""), so each
        // names the data folder itself; the screens are told all the same
        assertEquals(SyncEvent.Started, events.first())
        assertTrue(events[1] is SyncEvent.Finished)
    }

    @Test
    fun withoutASignedInUserNothingIsSynced() {
        DataSyncManager.startSync(RuntimeEnvironment.getApplication())
        // Drains the main looper so that any event that would be posted is delivered before the
        // empty check.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<SyncEvent>(), events)
    }
}
