/*
 * Checks that Robolectric builds the manifest's application class and that
 * MainApplication.instance points to that same object.
 */
package yoga.beginners.workout.dailyyoga.weightloss.base

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    @Test
    fun applicationIsCreatedFromTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(MainApplication::class.java, app.javaClass)
        assertSame(app, MainApplication.instance)
    }
}
