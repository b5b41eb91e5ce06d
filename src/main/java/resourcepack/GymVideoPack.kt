/*
 * Describes one gym video package for an action, chosen by sex and background colour, and supplies
 * the key, download URL, local zip file and video path that the VideoPack base uses for versioning
 * and downloading. All paths share {actionId}/gym/{men|women}_{white|black}/{version}; for example
 * actionId 7, version 3, female, white gives 7/gym/women_white/3.
 */
package resourcepack

import action.resource.ActionStorage
import app.action2.ActionConfig
import java.io.File

/**
 * Storage for gym video resources.
 * Supports 4 variants: men/white, men/black, women/white, women/black
 *
 * Zip store: {actionId}/gym/{men|women}_{white|black}/{version}/
 */
class GymVideoPack(
    actionId: Int,
    version: Int,
    private val male: Boolean,
    private val white: Boolean
) : VideoPack(actionId, version) {

    /**
     * While false, as it starts, downloadUrl ends in data.zip rather than data_720.zip.
     */
    private var useZipName = false

    override val resourceKey: String
        get() = "gym_${if (male) "men" else "women"}_${if (white) "white" else "black"}"

    override val downloadUrl: String
        get() {
            val sex = if (male) "men" else "women"
            val color = if (white) "white" else "black"
            return if (useZipName)
                "${baseDir}$actionId/gym/${sex}_$color/$version/$zipName"
            else
                "${baseDir}$actionId/gym/${sex}_$color/$version/data.zip"
        }

    /**
     * The local file is always named data.zip, whatever archive name downloadUrl uses.
     */
    override val zipFile: File
        get() {
            val sex = if (male) "men" else "women"
            val color = if (white) "white" else "black"
            return ActionStorage.getRelativeFile(
                context,
                "$actionId/gym/${sex}_$color/$version",
                "data.zip"
            )
        }

    override val videoPath: String
        get() = getVideosPath()

    /**
     * Full path to video directory
     */
    fun getVideosPath(): String {
        return "${getDataDir()}/videos/video"
    }

    fun getDataDir(): String {
        val sex = if (male) "men" else "women"
        val color = if (white) "white" else "black"
        // File.separator joins the actions dir to the relative part, which itself uses '/'.
        return "${ActionConfig.getActionsDir()}${File.separator}$actionId/gym/${sex}_$color/$version/data"
    }

    companion object {
        private const val zipName = "data_720.zip"
    }
}
