/*
 * Drives the text-to-speech setup wizard under Robolectric and checks when the app's speech
 * start-up opens it. The helpers read the step fragment in the wizard's container and click views.
 * The first test follows the install path from download, through waiting, to completion and the
 * second step. The other two give the speech start-up a failed engine answer and check whether the
 * wizard is launched, before and after the user chooses to go on without an engine.
 */
package com.google.android.ui

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import speech.AdManager
import welvabex.Step1CompleteFragment
import welvabex.Step1Fragment
import welvabex.Step1WaitingFragment
import welvabex.Step2Fragment
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.SplashActivity

@RunWith(RobolectricTestRunner::class)
class WelvaBexActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns the fragment now in the wizard's container; each test checks the current step by its
     * type.
     */
    private fun step(activity: WelvaBexActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.welva_bex_container)

    private fun click(activity: WelvaBexActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling runs the work the click posted, such as the fragment change, so the next
        // assertion sees the new step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withoutAnEngineTheWizardWaitsForItsInstallThenGoesOnToTheVoice() {
        val controller = Robolectric.buildActivity(WelvaBexActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(step(activity) is Step1Fragment)

        click(activity, R.id.tts_btn_download)
        // Tapping download opens the store page of the speech engine's package, and the wizard
        // moves to its waiting step.
        assertEquals("market://details?id=com.google.android.tts", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(step(activity) is Step1WaitingFragment)
        assertEquals("Step 1/2", activity.findViewById<android.widget.TextView>(R.id.tts_step_indicator).text.toString())

        // Back from the store without the engine: still waiting.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(step(activity) is Step1WaitingFragment)

        // Once the engine package is known to the package manager, the next resume moves the
        // waiting step to the complete step.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.tts" })
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(step(activity) is Step1CompleteFragment)

        click(activity, R.id.tts_btn_next)
        assertTrue(step(activity) is Step2Fragment)
    }

    /** The app's speech start-up, as the welcome screens run it, and the engine's answer to it. */
    private fun startSpeech(status: Int) {
        // release runs before init so that each call starts from the singleton's released state.
        // The engine's answer is then given by hand through the listener of the newest
        // TextToSpeech the shadow recorded.
        AdManager.getInstance().release(null)
        AdManager.getInstance().init(app, "English", SplashActivity::class.java) { _, _ -> }
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(status)
    }

    @Test
    fun theSpeechStartOpensTheWizardWhenTheEngineIsMissing() {
        // With an ERROR answer from the engine, the start-up launches the wizard as a new
        // activity.
        startSpeech(TextToSpeech.ERROR)

        assertEquals(WelvaBexActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun goingOnWithoutTheEngineIsRememberedAndTheWizardNotOpenedAgain() {
        val activity = Robolectric.buildActivity(WelvaBexActivity::class.java).setup().get()

        click(activity, R.id.tts_btn_no_matter)

        assertTrue(activity.isFinishing)
        // The choice is kept in preferences, so a later failed start-up launches nothing.
        assertTrue(app.getSharedPreferences("speech_prefs", Context.MODE_PRIVATE).getBoolean("has_alert_tts_not_found", false))
        startSpeech(TextToSpeech.ERROR)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
