/*
 * Checks how AudioParams turns its settings into path segments and cleans the spoken text. The AI
 * provider gives "/ai", a voice that is not male gives "/woman", an empty rate gives no segment,
 * and "24k" gives "/24k".
 */
package audio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioParamsTest {

    @Test
    fun voiceFileNameAndFoldersFollowTheParams() {
        val params = AudioParams(ttsType = AudioProvider.AI, isAudioMan = false, rate = "", samplingRate = "24k")
        // The string holds a literal backslash-n and backslash-quote. processedText trims the
        // ends, turns \n into a newline and drops the backslash before the quote.
        params.text = "  Keep going\\nBreathe\\'in "
        assertEquals("Keep going\nBreathe'in", params.processedText)
        assertEquals("/ai", params.tTSTypePath)
        assertEquals("/woman", params.genderDir)
        assertEquals("", params.ratePath)
        assertEquals("/24k", params.samplingRatePath)
        assertTrue(params.isAi)

        // With fileNameCommonRule off, processedText is the raw text, neither trimmed nor
        // unescaped.
        params.fileNameCommonRule = false
        assertEquals("  Keep going\\nBreathe\\'in ", params.processedText)
    }
}
