/*
 * Checks that a new device id is 32 lowercase hex characters and that the store returns the same
 * id as saved.
 */
package analytics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceIdGeneratorTest {

    @Test
    fun aNewIdIsKeptForTheNextStart() {
        val id = DeviceIdGenerator.getDeviceId()

        assertTrue(id, id.matches(Regex("[0-9a-f]{32}")))
        assertEquals(id, DeviceIdStore.getSavedDeviceId())
    }
}
