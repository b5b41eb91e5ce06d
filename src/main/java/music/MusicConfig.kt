package music

import android.content.Context
import app.music2.Logger
import res.ColorRes
import res.IconIds
import yoga.beginners.workout.dailyyoga.weightloss.music.data.MusicDataManager
import yoga.beginners.workout.dailyyoga.weightloss.music.model.MusicData

object MusicConfig {
    @JvmStatic
    var enabled: Boolean = false

    var effectCount: Int = IconIds.effect
    var wavHeaderSize: Int = IconIds.wavHeader
    var maskBufferSize: Int = IconIds.maskBuffer
    var surroundOffsetSize: Int = ColorRes.defaultColor
    var rhythmMask: Int = IconIds.rhythm
    var mfccMask: Int = IconIds.mfcc
    var sampleRate: Int = ColorRes.defaultColor
    var sampleOffset: Int = ColorRes.defaultColor
    var spectralFlatness: Int = IconIds.spectralFlatness
    var spectralRolloff: Int = IconIds.spectralRolloff

    @JvmStatic
    var callback: Logger? = null

    /**
     * Reloads the whole list on every call and scans it in order. Returns the first entry whose
     * music equals id, or null when none matches or the list is empty.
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
