/*
 * Checks when spoken audio counts as cached. Files with content are written for every name and
 * tip, yet the check passes only after the group is marked verified. The verified mark applies to
 * one base data version only, and the check fails again once any file is empty.
 */
package app.audio2

import audio.AudioParams
import audio.AudioProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AudioCacheCheckerTest {

    @Test
    fun voiceFilesCountAsCachedOnlyOnceTheirGroupIsVerifiedAndEveryFileHasContent() {
        val context = RuntimeEnvironment.getApplication()
        val group = AudioParams(ttsType = AudioProvider.AMAZON, isAudioMan = false, baseDataVersion = 2)
        // The second name has spaces around it and the tip holds a literal backslash-n; the check
        // must map both to the same files that getAudioFile gave when they were written.
        val names = listOf("Mountain pose", "  Tree pose ")
        val tips = listOf("Breathe in\\nslowly")
        // The file for a text under the group's provider and voice settings, built without a base
        // data version.
        fun fileOf(text: String) = AudioFileUtil.getAudioFile(
            context, AudioParams(ttsType = AudioProvider.AMAZON, isAudioMan = false).apply { this.text = text }
        )

        (names + tips).forEach { fileOf(it).writeBytes(byteArrayOf(1, 2, 3)) }
        // The files exist and have content, but the group isn't marked verified yet, so the check
        // is false.
        assertFalse(AudioCacheChecker.areAllAudioCached(context, group, names, tips))

        AudioPrefs.markVerified(context, group)
        assertTrue(AudioCacheChecker.areAllAudioCached(context, group, names, tips))
        // Another base data version of the group is flagged on its own.
        assertFalse(AudioCacheChecker.areAllAudioCached(context, AudioParams(ttsType = AudioProvider.AMAZON, isAudioMan = false, baseDataVersion = 3), names, tips))

        // An empty file, as a lookup that creates the file leaves behind, is missing.
        fileOf("Breathe in\\nslowly").writeBytes(ByteArray(0))
        assertFalse(AudioCacheChecker.areAllAudioCached(context, group, names, tips))
        // areNamesCached looks only at the names, so the emptied tip file doesn't affect it.
        assertTrue(AudioCacheChecker.areNamesCached(context, group, names))
    }
}
