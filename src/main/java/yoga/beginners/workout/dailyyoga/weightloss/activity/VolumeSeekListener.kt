/*
 * Saves the music volume only when the user releases the bar. Progress divided by 100, so 65
 * becomes 0.65, goes to MusicPlayer.setVolume and SettingsStore.textScale, and then a timestamp is
 * saved. The start and change callbacks do nothing.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.widget.SeekBar
import app.common.StringDecoder
import app.music2.SettingsStore
import yoga.beginners.workout.dailyyoga.weightloss.music.player.MusicPlayer
import yoga.beginners.workout.dailyyoga.weightloss.utils.TimestampPrefs

/**
 * 音乐音量滑杆监听
 */
class VolumeSeekListener : SeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val volume: Float = (seekBar?.progress ?: 0) / 100f
        MusicPlayer.getInstance().setVolume(volume)
        SettingsStore.textScale = volume
        TimestampPrefs
            .saveCurrentTime(StringDecoder.decode("", ""))
    }

    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
    }
}
