/*
 * A settings screen that lets the user set voice and sound volume with two sliders and turn each
 * on or off with a switch, plus a counting-voice switch tied to the voice switch. onAfterLayout
 * looks up every view, wires the listeners, greys out whichever controls are muted and records the
 * starting switch state, which onDestroy logs next to the final state. Voice values are read and
 * written through AdManager and MeasureSettings, sound values through SoundSettings. The views are
 * lateinit, so every helper here assumes onAfterLayout has already run. Subclasses supply counting
 * and music behaviour through the open hooks, which do nothing by default.
 */
package com.google.android.ui

import analytics.EventLogger
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintSet
import speech.AdManager
import speech.MeasureSettings
import audio.SoundSettings
import app.base.ContentActivity
import app.player.dislike.LayoutRes
import app.player.dislike.ResString
import app.player.dislike.UserPrefs

open class BaseSetting3DActivity : ContentActivity() {

    private lateinit var titleView: android.widget.TextView
    private lateinit var rootLayout: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var musicIcon: android.widget.ImageView
    private lateinit var doneText: android.widget.TextView
    private lateinit var voiceSeekBar: android.widget.SeekBar
    private lateinit var voiceSwitch: androidx.appcompat.widget.SwitchCompat
    private lateinit var countingVoiceSwitch: androidx.appcompat.widget.SwitchCompat
    private lateinit var soundSeekBar: android.widget.SeekBar
    private lateinit var soundSwitch: androidx.appcompat.widget.SwitchCompat
    private lateinit var voiceIcon1: android.widget.ImageView
    private lateinit var voiceIcon2: android.widget.ImageView
    private lateinit var soundIcon1: android.widget.ImageView
    private lateinit var soundIcon2: android.widget.ImageView
    /**
     * Holds the readSwitchState string captured once setup has finished, such as "1.0", so
     * onDestroy can log how the switches changed.
     */
    private var settingState: String = ""

    override fun getLayoutId(): Int = LayoutRes.activity_base_setting_3d

    override fun onPrepare() = Unit

    override fun onAfterLayout(savedInstanceState: android.os.Bundle?) {
        EventLogger.logEvent(this, "exe_set_show", "")
        titleView = findViewById(UserPrefs.tv_title)
        rootLayout = findViewById(UserPrefs.ly_root)
        musicIcon = findViewById(UserPrefs.iv_music)
        doneText = findViewById(UserPrefs.tv_btn)
        voiceSeekBar = findViewById(UserPrefs.seekbar_voice)
        voiceSwitch = findViewById(UserPrefs.switch_voice)
        countingVoiceSwitch = findViewById(UserPrefs.switch_counting_voice)
        soundSeekBar = findViewById(UserPrefs.seekbar_sound)
        soundSwitch = findViewById(UserPrefs.switch_sound)
        voiceIcon1 = findViewById(UserPrefs.iv_voice_1)
        voiceIcon2 = findViewById(UserPrefs.iv_voice_2)
        soundIcon1 = findViewById(UserPrefs.iv_sound_1)
        soundIcon2 = findViewById(UserPrefs.iv_sound_2)

        musicIcon.setOnClickListener { onMusicToggle() }
        doneText.setOnClickListener { onBackPressed() }
        // Binding runs before refreshControls, and the state is captured last, so the recorded
        // string reflects the stored settings and not the layout defaults.
        bindVoiceControls()
        bindSoundControls()
        refreshControls()
        settingState = readSwitchState()
    }

    private fun bindVoiceControls() {
        // The stored volume is a fraction scaled to slider progress, so 0.35 becomes 35, and toInt
        // truncates any remainder.
        voiceSeekBar.progress = (MeasureSettings.getVoiceVolume() * 100).toInt()
        // The checked state is set before the listener is attached further down, so this initial
        // value does not write the mute flag back or call enableVoice.
        voiceSwitch.isChecked = !AdManager.isVoiceMuted()
        // While voice is muted, the counting switch is forced off, disabled and drawn at half
        // alpha, whatever isCountingEnabled would return.
        if (AdManager.isVoiceMuted()) {
            countingVoiceSwitch.isChecked = false
            countingVoiceSwitch.isEnabled = false
            countingVoiceSwitch.alpha = 0.5f
        } else {
            countingVoiceSwitch.isChecked = isCountingEnabled()
            countingVoiceSwitch.isEnabled = true
            countingVoiceSwitch.alpha = 1f
        }
        voiceSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = Unit
            // Audio is silenced when a drag starts, and the volume is stored only when the drag
            // ends, so dragging writes nothing until release.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                AdManager.getInstance().muteAudio(this@BaseSetting3DActivity)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Progress is turned back into a fraction, so 70 becomes 0.7, and a null seekBar
                // stores 0; a test phrase is then spoken.
                MeasureSettings.setVoiceVolume((seekBar?.progress ?: 0) / 100f)
                AdManager.getInstance().speak(this@BaseSetting3DActivity, getString(ResString.test_voice), true)
            }
        })
        // The switch is the inverse of the mute flag. Turning it on restores the slider from the
        // stored volume and the counting switch from isCountingEnabled.
        voiceSwitch.setOnCheckedChangeListener { _, isChecked ->
            AdManager.setVoiceMuted(!isChecked)
            if (isChecked) {
                enableVoice()
                countingVoiceSwitch.isEnabled = true
                countingVoiceSwitch.alpha = 1f
                countingVoiceSwitch.isChecked = isCountingEnabled()
            } else {
                countingVoiceSwitch.isEnabled = false
                countingVoiceSwitch.isChecked = false
                countingVoiceSwitch.alpha = 0.5f
                disableVoice()
            }
        }
        // The voice switch listener changes isChecked on this switch in code, which also fires
        // this listener; the isPressed check limits onCountingToggle to changes made by a touch.
        countingVoiceSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                onCountingToggle(isChecked)
            }
        }
    }

    private fun bindSoundControls() {
        soundSeekBar.progress = (SoundSettings.getSoundVolume() * 100).toInt()
        soundSwitch.isChecked = !SoundSettings.isSoundMuted()
        soundSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = Unit
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                AdManager.getInstance().muteAudio(this@BaseSetting3DActivity)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Stores the fraction the same way as the voice slider, then plays sound 0.
                SoundSettings.setSoundVolume((seekBar?.progress ?: 0) / 100f)
                SoundSettings.playSound(0)
            }
        })
        soundSwitch.setOnCheckedChangeListener { _, isChecked ->
            SoundSettings.setSoundMuted(!isChecked)
            if (isChecked) {
                enableSound()
            } else {
                // Muting sound also calls muteAudio before the slider is greyed out.
                AdManager.getInstance().muteAudio(this@BaseSetting3DActivity)
                disableSound()
            }
        }
    }

    open fun isCountingEnabled(): Boolean = false

    open fun onCountingToggle(isEnabled: Boolean) = Unit

    open fun onMusicToggle() = Unit

    /**
     * Sets the title to 40sp in landscape and 22sp otherwise, then clones the constraints from the
     * layout resource again and applies them to rootLayout.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 40f)
        } else {
            titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 22f)
        }
        ConstraintSet()
            .apply {
                clone(this@BaseSetting3DActivity, LayoutRes.activity_base_setting_3d)
                applyTo(rootLayout)
            }
    }

    /**
     * Applies the enabled or greyed look from the stored mute flags alone; it does not touch any
     * switch.
     */
    private fun refreshControls() {
        if (AdManager.isVoiceMuted()) {
            disableVoice()
        } else {
            enableVoice()
        }
        if (SoundSettings.isSoundMuted()) {
            disableSound()
        } else {
            enableSound()
        }
    }

    /**
     * Progress is reset to 0 only on screen. A change made in code does not fire
     * onStopTrackingTouch, so the stored voice volume is kept, and enableVoice reads it back.
     */
    private fun disableVoice() {
        voiceIcon1.alpha = 0.5f
        voiceIcon2.alpha = 0.5f
        voiceSeekBar.alpha = 0.5f
        voiceSeekBar.progress = 0
        voiceSeekBar.isEnabled = false
    }

    private fun enableVoice() {
        voiceIcon1.alpha = 1f
        voiceIcon2.alpha = 1f
        voiceSeekBar.alpha = 1f
        voiceSeekBar.progress = (MeasureSettings.getVoiceVolume() * 100).toInt()
        voiceSeekBar.isEnabled = true
    }

    private fun disableSound() {
        soundIcon1.alpha = 0.5f
        soundIcon2.alpha = 0.5f
        soundSeekBar.alpha = 0.5f
        soundSeekBar.progress = 0
        soundSeekBar.isEnabled = false
    }

    private fun enableSound() {
        soundIcon1.alpha = 1f
        soundIcon2.alpha = 1f
        soundSeekBar.alpha = 1f
        soundSeekBar.progress = (SoundSettings.getSoundVolume() * 100).toInt()
        soundSeekBar.isEnabled = true
    }

    /**
     * Logs the start and end states together, for example "1.1->1.0" when sound was switched off
     * during the visit.
     */
    override fun onDestroy() {
        EventLogger.logEvent(this, "exe_set_click_done", settingState + "->" + readSwitchState())
        super.onDestroy()
    }

    /**
     * Joins the voice and sound switch states, each "1" when checked and "0" otherwise, with a dot
     * between them.
     */
    private fun readSwitchState(): String {
        return (if (voiceSwitch.isChecked) "1" else "0") + "." + (if (soundSwitch.isChecked) "1" else "0")
    }
}
