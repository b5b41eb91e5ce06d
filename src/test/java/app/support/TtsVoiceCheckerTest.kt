package app.support

import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class TtsVoiceCheckerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()
    private val checker = TtsVoiceChecker(app, object : TtsVoiceChecker.TtsCheckListener {
        override fun onEngineExistChecked(exists: Boolean) { calls += "engine:$exists" }
        override fun onVoiceChecked(hasVoice: Boolean) { calls += "voice:$hasVoice" }
        override fun onStateChanged(state: CheckState?) { calls += "state:$state" }
    })

    @Test
    fun withoutGoogleTtsTheCheckStaysAtTheEngine() {
        checker.recheckEngine()
        checker.poll()

        assertEquals(listOf("engine:false", "engine:false"), calls)
    }

    @Test
    fun onceGoogleTtsIsInstalledTheCheckMovesToTheVoiceData() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.tts" })

        checker.recheckEngine()
        checker.recheckEngine()

        assertEquals(listOf("engine:true", "state:CHECK_DATA"), calls)
        // the speaker made only to list the engines lets its engine go
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown)
    }
}
