package resourcepack

import action.resource.ActionMappingParser
import actiondb.ActionDownloadDao
import analytics.AppContextHolder
import android.content.Context
import app.action2.ActionConfig
import com.google.alpha.actionresource.db.ActionDownload
import java.io.File

/**
 * Base class for video resource packages.
 * Contains common logic for download, storage, and version handling.
 */
abstract class VideoPack(
    val actionId: Int,
    version: Int,
    private var forced: Boolean = false
) {
    var version: Int = version
        private set

    /** Resource key for version tracking */
    abstract val resourceKey: String

    /** Download URL for this resource */
    abstract val downloadUrl: String

    /** ZIP file path in storage */
    abstract val zipFile: File

    /** Asset path to check for existence */
    abstract val videoPath: String

    /**
     * Whether this package needs an update
     */
    fun needsUpdate(download: ActionDownload?): Boolean {
        if (version < 0) {
            return false
        }

        val serviceDownload = ActionDownloadDao.getById(actionId)
        val serviceVersion = download?.getVersion(resourceKey) ?: -1
        val localVersion = serviceDownload?.getVersion(resourceKey) ?: -1

        return if (localVersion < 0) {
            if (serviceVersion < version) {
                true
            } else {
                version = serviceVersion
                !isAvailable
            }
        } else {
            localVersion < version
        }
    }

    /**
     * Whether this package is already at current version
     */
    fun isCurrentVersion(): Boolean {
        val download = ActionDownloadDao.getById(actionId)
        val localVersion = download?.getVersion(resourceKey) ?: -1
        return localVersion >= 0 && localVersion == version
    }

    /**
     * Save the current version
     */
    fun saveVersion() {
        ActionDownloadDao.setVersionValue(actionId, resourceKey, version)
    }

    /**
     * Whether video assets are available
     */
    val isAvailable: Boolean
        get() = ActionMappingParser.checkAssetExists(videoPath)

    val context: Context
        get() = AppContextHolder.getContext()

    val baseDir: String
        get() = ActionConfig.getActionUrl()

    override fun toString(): String {
        return "$actionId@$resourceKey@$version@$downloadUrl@${zipFile.absolutePath}"
    }
}
