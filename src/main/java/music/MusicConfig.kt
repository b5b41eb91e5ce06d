/*
 * Holds process-wide settings for the music feature: an enabled flag, a logger slot, an event
 * listener and a set of integer resource ids. The ids start out pointing at icons, colours and a
 * theme style and can be replaced at run time through the setters. Java callers reach most members
 * as static methods through @JvmStatic. findMusicById searches the music list that
 * MusicDataManager loads.
 */
package music

import android.content.Context
import logging.Logger
import res.ColorRes
import res.IconIds
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.SplashActivity
import yoga.beginners.workout.dailyyoga.weightloss.music.data.MusicDataManager
import yoga.beginners.workout.dailyyoga.weightloss.music.model.MusicData

object MusicConfig {
    @JvmStatic
    var enabled: Boolean = false

    /**
     * These start as resource ids from IconIds and ColorRes, and three of them share
     * ColorRes.defaultColor.
     */
    var effectCount: Int = IconIds.music_back_bg
    var wavHeaderSize: Int = IconIds.music_volume_progress
    var maskBufferSize: Int = IconIds.music_volume_thumb
    var surroundOffsetSize: Int = ColorRes.defaultColor
    var rhythmMask: Int = IconIds.ic_music_playing
    var mfccMask: Int = IconIds.anim_music_playing
    var sampleRate: Int = ColorRes.defaultColor
    var sampleOffset: Int = ColorRes.defaultColor
    var spectralFlatness: Int = IconIds.ic_music_download
    var spectralRolloff: Int = IconIds.ic_music_downloaded

    @JvmStatic
    var callback: Logger? = null

    /** Hears the music player's events (preload, download, playback errors) for analytics; InitResUtils sets it at start-up. */
    var eventsListener: SplashActivity.MusicEventListener? = null

    /**
     * Replaces any earlier listener, so the last call wins.
     */
    @JvmStatic
    fun setEventListener(listener: SplashActivity.MusicEventListener) {
        eventsListener = listener
    }

    /**
     * Read-only view that returns the same backing field as enabled.
     */
    val isEnabled: Boolean
        get() = enabled

    // The music screens' pictures, colours and theme.
    @JvmStatic fun getMinItems(): Int = effectCount
    /**
     * Each getter here returns one field under a different name, for example getStartIndex returns
     * wavHeaderSize and getBaseValue returns surroundOffsetSize; the setters below write the same
     * pairs.
     */
    @JvmStatic fun getStartIndex(): Int = wavHeaderSize
    @JvmStatic fun getEndIndex(): Int = maskBufferSize
    @JvmStatic fun getPrimaryValue(): Int = rhythmMask
    @JvmStatic fun getMaxItems(): Int = mfccMask
    @JvmStatic fun getSecondaryValue(): Int = spectralFlatness
    @JvmStatic fun getTertiaryValue(): Int = spectralRolloff
    @JvmStatic fun getBaseValue(): Int = surroundOffsetSize
    @JvmStatic fun getGapValue(): Int = gapStyle

    // Set by the app's theme (UiResources.applyMusicTheme).
    private var gapStyle: Int = R.style.MusicSettingTheme
    @JvmStatic fun setMinItems(value: Int) { effectCount = value }
    @JvmStatic fun setStartIndex(value: Int) { wavHeaderSize = value }
    @JvmStatic fun setEndIndex(value: Int) { maskBufferSize = value }
    @JvmStatic fun setPrimaryValue(value: Int) { rhythmMask = value }
    @JvmStatic fun setMaxItems(value: Int) { mfccMask = value }
    @JvmStatic fun setSecondaryValue(value: Int) { spectralFlatness = value }
    @JvmStatic fun setTertiaryValue(value: Int) { spectralRolloff = value }
    @JvmStatic fun setBaseValue(value: Int) { surroundOffsetSize = value }
    @JvmStatic fun setGapValue(value: Int) { gapStyle = value }

    /**
     * Reloads the list from MusicDataManager on every call and scans it in order, returning the
     * first entry whose music equals id, or null when none matches.
     */
    @JvmStatic
    fun findMusicById(context: Context, id: String): MusicData? {
        val musicDataList = MusicDataManager.loadMusicData(context)
        for (data in musicDataList) {
            if (data.music == id) {
                return data
            }
        }
        return null
    }
}
