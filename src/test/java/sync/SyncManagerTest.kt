/*
 * Runs SyncManager with a temporary folder as the storage bucket and a signed-in Firebase user,
 * and records the order of the callbacks. A remote zip with one notes entry is placed at the
 * user's data path. The sync runs NotesWorker, and the worker's merged file ends up back in that
 * zip. With no signed-in user, the sync fails at once and stores a failure status.
 */
package sync

import androidx.core.lg.sync.SyncStatus
import org.robolectric.RuntimeEnvironment
import app.login.LoginPreferences
import app.login.getMergedDataFile
import app.login.getRemoteDataFile
import app.login.getUserDataZipPath
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import testing.waitFor

/** The user-data sync's engine: SyncManager runs the worker, which merges the user's remote copy and stores the result. */
@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {

    @get:Rule
    val bucket = TemporaryFolder()

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty outcome list.
     */
    private val outcome = mutableListOf<String>()
    private val callback = object : SyncManager.SyncCallback {
        override fun onStart() { outcome += "start" }
        override fun onSuccess() { outcome += "success" }
        override fun onFailure(exception: Exception) { outcome += "failure: ${exception.message}" }
    }

    /** Merges the remote notes with the local ones: remote text, then "+local". */
    class NotesWorker : SyncUserDataWorker() {
        /**
         * The worker's output in the merged file is what the sync writes back into the remote zip,
         * which the success test reads.
         */
        override fun doWork(): Int {
            val remote = getRemoteDataFile(getContext(), "notes.txt").readText()
            getMergedDataFile(getContext(), "notes.txt").writeText("$remote+local")
            return 1
        }
    }

    @Before
    fun useBucket() {
        // Points the firebase.storage.dir property at this test's temporary folder, where the sync
        // test expects the user's zip to be read and written back.
        System.setProperty("firebase.storage.dir", bucket.root.path)
    }

    @After
    fun signOut() {
        // Signing out stops one test's user from reaching the next test; the property is cleared
        // as well.
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("firebase.storage.dir")
    }

    private fun signIn() {
        val enc = Base64.getUrlEncoder().withoutPadding()
        // Builds a three-part, dot-separated token from URL-safe Base64, without padding, of a
        // header and a claims object with a subject, followed by a final part.
        val token = enc.encodeToString("{}".toByteArray()) + "." +
            enc.encodeToString("""{"sub":"7","name":"Ada"}""".toByteArray()) + ".sig"
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null))
    }

    @Test
    fun syncMergesTheRemoteCopyAndStoresTheResult() {
        signIn()
        val remote = File(bucket.root, getUserDataZipPath())
        remote.parentFile!!.mkdirs()
        ZipOutputStream(remote.outputStream()).use {
            it.putNextEntry(ZipEntry("notes.txt"))
            it.write("remote".toByteArray())
        }

        SyncManager.syncUserData(RuntimeEnvironment.getApplication(), NotesWorker::class.java, callback)
        // The success is reported from background work, so the main looper runs until both start
        // and a result have come.
        waitFor { outcome.size >= 2 }

        assertEquals(listOf("start", "success"), outcome)
        assertEquals(2, LoginPreferences.getSyncStatus().status)
        // The bucket's zip now holds the merged text, which shows that the sync stored the
        // worker's result over the remote copy.
        ZipFile(remote).use { zip ->
            assertEquals("remote+local", zip.getInputStream(zip.getEntry("notes.txt")).readBytes().decodeToString())
        }
    }

    @Test
    fun syncWithoutASignedInUserFails() {
        SyncManager.syncUserData(RuntimeEnvironment.getApplication(), NotesWorker::class.java, callback)

        // The failure is reported before any background work starts, so this test does not wait.
        assertEquals(listOf("failure: can't sync without a login user"), outcome)
        assertEquals(SyncStatus(3).status, LoginPreferences.getSyncStatus().status)
    }
}
