/*
 * Answers whether a set of audio clips is ready on disk. Each check copies the lookup fields into
 * a fresh AudioParams, so the caller's object is left untouched. It can also require the pack's
 * verified flag from AudioPrefs. Each text is then resolved through AudioFileUtil.getAudioFile
 * without creating anything, and a missing or zero-length file counts as not cached. The flag is
 * read before baseDataVersion is reset, because the flag's key carries that version.
 */
package app.audio2

import android.content.Context
import audio.AudioParams
import java.io.File

/**
 * Verifies whether all expected audio files for a set of texts are cached locally.
 */
object AudioCacheChecker {

    /**
     * Returns true for empty names and tips once the flag check passes, and the first absent clip
     * ends the scan with false. Pass verifyGroupCache = false to skip the flag.
     */
    fun areAllAudioCached(
        context: Context,
        audioParams: AudioParams,
        names: List<String>,
        tips: List<String>,
        verifyGroupCache: Boolean = true
    ): Boolean {
        val params = AudioParams().apply {
            text = audioParams.processedText
            pitch = audioParams.pitch
            baseDataVersion = audioParams.baseDataVersion
            ttsType = audioParams.ttsType
            isAudioMan = audioParams.isAudioMan
            fileNameCommonRule = audioParams.fileNameCommonRule
            generatedSource = audioParams.generatedSource
        }
        if (verifyGroupCache && !AudioPrefs.isZipVerified(context, params)) {
            return false
        }
        for (content in names) {
            params.text = content
            // -1 makes getAudioFile skip the base_data_N subdirectory, so clips are looked up
            // directly in the audio directory.
            params.baseDataVersion = -1
            val contentFile = AudioFileUtil.getAudioFile(context, params, false)
            // Zero length counts as missing because getAudioFile, when allowed to create, leaves
            // empty placeholder files.
            if (!contentFile.exists() || contentFile.length() == 0L) {
                return false
            }
        }
        for (content in tips) {
            params.text = content
            params.baseDataVersion = -1
            val contentFile = AudioFileUtil.getAudioFile(context, params, false)
            if (!contentFile.exists() || contentFile.length() == 0L) {
                return false
            }
        }
        return true
    }

    /**
     * Checks one clip without consulting the verified flag. baseDataVersion is not copied, so the
     * path uses whatever a fresh AudioParams holds.
     */
    fun isAudioCached(context: Context, audioParams: AudioParams): Boolean {
        val params = AudioParams()
        params.text = audioParams.processedText
        params.pitch = audioParams.pitch
        params.ttsType = audioParams.ttsType
        params.isAudioMan = audioParams.isAudioMan
        params.fileNameCommonRule = audioParams.fileNameCommonRule
        params.generatedSource = audioParams.generatedSource
        var contentFile = AudioFileUtil.getAudioFile(context, params, false)
        return if (contentFile.exists() && contentFile.length() != 0L) {
            return true
        } else {
            return false
        }
    }

    /**
     * Same check as areAllAudioCached, but only for names and with the flag check always on.
     */
    fun areNamesCached(context: Context, audioParams: AudioParams, names: List<String>): Boolean {
        val params = AudioParams()
        params.text = audioParams.processedText
        params.pitch = audioParams.pitch
        params.baseDataVersion = audioParams.baseDataVersion
        params.ttsType = audioParams.ttsType
        params.isAudioMan = audioParams.isAudioMan
        params.fileNameCommonRule = audioParams.fileNameCommonRule
        params.generatedSource = audioParams.generatedSource
        if (!AudioPrefs.isZipVerified(context, params)) {
            return false
        }
        for (name in names) {
            params.text = name
            params.baseDataVersion = -1
            val nameFile = AudioFileUtil.getAudioFile(context, params, false)
            if (!nameFile.exists() || nameFile.length() == 0L) {
                return false
            }
        }
        return true
    }
}
