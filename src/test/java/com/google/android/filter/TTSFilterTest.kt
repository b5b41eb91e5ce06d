/*
 * Checks TTSFilter.isTtsAllowed when no remote list has been loaded: the first engine package is
 * allowed and com.google.android.tts is refused.
 */
package com.google.android.filter

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TTSFilterTest {

    @Test
    fun withoutARemoteListOnlyTheDefaultEngineIsAllowedForEnglish() {
        val app = RuntimeEnvironment.getApplication()

        assertTrue(TTSFilter.isTtsAllowed(app, "com.iflytek.tts"))
        assertFalse(TTSFilter.isTtsAllowed(app, "com.google.android.tts"))
    }
}
