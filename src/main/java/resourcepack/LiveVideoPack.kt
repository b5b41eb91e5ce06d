/*
 * Describes one live video package for an action, selected by sex and background colour, giving
 * VideoPack the tracking key, download URL, local zip and video path. Every path is built from
 * {actionId}/live/{men|women}_{white|black}/{version}.
 */
package resourcepack

import action.resource.ActionStorage
import app.action2.ActionConfig
import app.action2.FeatureFlags
import java.io.File

/**
 * Storage for live video resources.
 * Supports 4 variants: men/white, men/black, women/white, women/black
 *
 * Store: {actionId}/live/{men|women}_{white|black}/{version}/
 */
class LiveVideoPack(
    actionId: Int,
    version: Int,
    private val male: Boolean,
    private val white: Boolean
) : VideoPack(actionId, version) {

    /**
     * A key such as live_women_black is what VideoPack stores this variant's version number under.
     */
    override val resourceKey: String
        get() = "live_${if (male) "men" else "women"}_${if (white) "white" else "black"}"

    override val downloadUrl: String
        get() {
            val sex = if (male) "men" else "women"
            val color = if (white) "white" else "black"
            // FeatureFlags picks the archive: enabled gives e.g. baseDir +
            // 5/live/women_black/2/data_720.zip, disabled the same path ending in data.zip.
            return if (FeatureFlags.isEnabled())
                "${baseDir}$actionId/live/${sex}_$color/$version/$zipName"
            else
                "${baseDir}$actionId/live/${sex}_$color/$version/data.zip"
        }

    /**
     * The download is always stored locally as data.zip, even when the URL names data_720.zip.
     */
    override val zipFile: File
        get() {
            val sex = if (male) "men" else "women"
            val color = if (white) "white" else "black"
            return ActionStorage.getRelativeFile(
                context,
                "$actionId/live/${sex}_$color/$version",
                "data.zip"
            )
        }

    /**
     * Points at data/videos/video under the version directory, which the base class's isAvailable
     * checks.
     */
    override val videoPath: String
        get() = getVideosPath()

    /**
     * Full path to data directory
     */
    fun getDataDir(): String {
        val sex = if (male) "men" else "women"
        val color = if (white) "white" else "black"
        return "${ActionConfig.getActionsDir()}${File.separator}$actionId/live/${sex}_$color/$version/data"
    }

    /**
     * Full path to video directory
     */
    fun getVideosPath(): String {
        return "${getDataDir()}/videos/video"
    }

    companion object {
        private const val zipName = "data_720.zip"
    }
}
