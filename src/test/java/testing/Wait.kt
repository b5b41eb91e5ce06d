package testing

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, where the app's background work hands back its results, until [done] holds.
 * Fails after 30 s: a result that never comes fails the test there, instead of the test going on without it.
 */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(10)
    }
}
