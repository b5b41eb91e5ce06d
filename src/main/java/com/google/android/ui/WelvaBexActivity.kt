package com.google.android.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.support.CheckState
import app.support.TtsVoiceChecker
import speech.AdManager
import speech.MeasureSettings
import speech.TtsPreferences
import welvabex.Step1CompleteFragment
import welvabex.Step1Fragment
import welvabex.Step1WaitingFragment
import welvabex.Step2CompleteFragment
import welvabex.Step2Fragment
import welvabex.Step2WaitingFragment
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The text-to-speech set-up wizard: step 1 installs Google's engine, step 2 its voice data for
 * the current language. It hosts the step fragments, which call back into it.
 */
class WelvaBexActivity : AppCompatActivity(), TtsVoiceChecker.TtsCheckListener {

    private var checker: TtsVoiceChecker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welva_bex)
        if (savedInstanceState == null) {
            show(if (MeasureSettings.isEngineInstalled(this)) Step2Fragment.create() else Step1Fragment.create())
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the store or the installer: move on once what the step waits for is there.
        when (currentStep()) {
            is Step1WaitingFragment -> if (MeasureSettings.isEngineInstalled(this)) show(Step1CompleteFragment.create())
            is Step2WaitingFragment -> checker?.poll()
            else -> {}
        }
    }

    override fun onDestroy() {
        checker?.stop()
        super.onDestroy()
    }

    /** Step 1: opens the engine's page in the store and waits for it to be installed. */
    fun installEngine() {
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TtsPreferences.GOOGLE_TTS))
        try {
            startActivity(store)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + TtsPreferences.GOOGLE_TTS)))
        }
        if (currentStep() !is Step1WaitingFragment) show(Step1WaitingFragment.create())
    }

    /** Step 1 done: on to the voice data. */
    fun showVoiceStep() {
        show(Step2Fragment.create())
    }

    /** Step 2: opens the engine's voice-data installer and waits for the voice. */
    fun installVoice() {
        checker?.stop()
        checker = TtsVoiceChecker(this, this).also { it.recheckEngine() }
        if (currentStep() !is Step2WaitingFragment) show(Step2WaitingFragment.create())
    }

    /** Step 2 done: speaks a test sentence. */
    fun speakTestSentence() {
        AdManager.getInstance().speak(this, getString(R.string.tts_test_sentence), true, null, true)
    }

    override fun onEngineExistChecked(exists: Boolean) {}

    override fun onVoiceChecked(hasVoice: Boolean) {
        if (hasVoice && currentStep() is Step2WaitingFragment) show(Step2CompleteFragment.create())
    }

    override fun onStateChanged(state: CheckState?) {}

    private fun currentStep(): Fragment? = supportFragmentManager.findFragmentById(R.id.welva_bex_container)

    private fun show(step: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.welva_bex_container, step).commitAllowingStateLoss()
    }
}
