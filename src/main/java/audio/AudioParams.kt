/*
 * Bundles the settings that select a text-to-speech audio variant and turns them into path
 * segments and cleaned text. Each path getter returns either an empty string or one segment with a
 * leading slash, so callers can join several of them without doubled or stray separators. equals,
 * hashCode and toString cover the nine constructor properties but not text, so instances that
 * differ only in text compare equal and hash alike.
 */
package audio

import android.text.TextUtils

class AudioParams(
    var ttsType: AudioProvider = AudioProvider.MICROSOFT,
    var generatedSource: AudioSource = AudioSource.MICROSOFT,
    val useZoeDecode: Boolean = true,
    var baseDataVersion: Int = -1,
    var samplingRate: String = "",
    var isAudioMan: Boolean = true,
    var rate: String = "",
    var pitch: String = "sara",
    var fileNameCommonRule: Boolean = true
){

    /**
     * Not a constructor property, so equals, hashCode and toString leave it out; processedText
     * reads it.
     */
    var text: String = ""

    /**
     * Example: a provider whose dirName is "x" gives "/x", while an empty dirName gives "" rather
     * than a lone slash.
     */
    val tTSTypePath: String
        get() {
            if (ttsType.dirName.length == 0) {
                return ""
            }
            return "/" + ttsType.dirName
        }

    /**
     * Same rule as tTSTypePath, but built from generatedSource's dirName.
     */
    val typeDir: String
        get() {
            if (generatedSource.dirName.length == 0) {
                return ""
            }
            return "/" + generatedSource.dirName
        }

    /**
     * Cleanup runs only when text is non-empty and fileNameCommonRule is true; in every other case
     * text comes back unchanged.
     */
    val processedText: String
        get() {
            if (!TextUtils.isEmpty(text) && fileNameCommonRule) {
                var ret = text

                // Trims leading and trailing whitespace in one pass, with the first group anchored
                // at the start and the second at the end; escapes are handled afterwards.
                ret = Regex("(^\\s*)|(\\s*$)").replace(ret, "")
                // The replacements below turn literal backslash escapes into the characters they
                // stand for, so "a\nb" written with a real backslash becomes a, a newline, then b;
                // each one swaps plain substrings and is not a regex.
                ret = ret.replace("\\n", "\n")
                ret = ret.replace("\\'", "'")
                ret = ret.replace("\\’", "’")
                ret = ret.replace("\\\"", "\"")
                return ret
            }
            return text
        }

    /**
     * Example: rate "1.2" gives "/1.2", and an empty rate adds no segment.
     */
    val ratePath: String
        get() {
            if (rate.length > 0) {
                return "/$rate"
            }
            return ""
        }

    val samplingRatePath: String
        get() {
            if (samplingRate.length == 0) {
                return ""
            }
            return "/$samplingRate"
        }

    /**
     * Always returns one of two segments, so unlike the other path getters it never yields an
     * empty string.
     */
    val genderDir: String
        get() {
            if (isAudioMan) {
                return "/man"
            }
            return "/woman"
        }

    val isAi: Boolean
        get() = ttsType === AudioProvider.AI

    val isAmazon: Boolean
        get() = ttsType === AudioProvider.AMAZON

    /**
     * Folds each property into the running result with multiplier 31, in the same order that
     * equals checks them, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = ttsType.hashCode()
        result = prime * result + generatedSource.hashCode()
        result = prime * result + useZoeDecode.hashCode()
        result = prime * result + baseDataVersion.hashCode()
        result = prime * result + samplingRate.hashCode()
        result = prime * result + isAudioMan.hashCode()
        result = prime * result + rate.hashCode()
        result = prime * result + pitch.hashCode()
        result = prime * result + fileNameCommonRule.hashCode()
        return result
    }

    /**
     * Checks the same nine properties that hashCode uses and returns false at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AudioParams) {
            return false
        }
        if (ttsType != other.ttsType) {
            return false
        }
        if (generatedSource != other.generatedSource) {
            return false
        }
        if (useZoeDecode != other.useZoeDecode) {
            return false
        }
        if (baseDataVersion != other.baseDataVersion) {
            return false
        }
        if (samplingRate != other.samplingRate) {
            return false
        }
        if (isAudioMan != other.isAudioMan) {
            return false
        }
        if (rate != other.rate) {
            return false
        }
        if (pitch != other.pitch) {
            return false
        }
        if (fileNameCommonRule != other.fileNameCommonRule) {
            return false
        }
        return true
    }

    /**
     * The output labels baseDataVersion as base_data_version and leaves out text.
     */
    override fun toString(): String {
        return "AudioParams(ttsType=" + ttsType + ", generatedSource=" + generatedSource + ", useZoeDecode=" +
                useZoeDecode + ", base_data_version=" + baseDataVersion + ", samplingRate=" + samplingRate + ", isAudioMan=" +
                isAudioMan + ", rate=" + rate + ", pitch=" + pitch + ", fileNameCommonRule=" + fileNameCommonRule + ")"
    }
}
