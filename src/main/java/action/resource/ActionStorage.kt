/*
 * Builds paths under the app's internal files directory for action assets and for the per-app
 * mapping file. Missing directories are created, and the mapping file itself is created only when
 * missing.
 */
package action.resource

import android.content.Context
import app.action2.ActionConfig
import java.io.File

/**
 * Action Storage Utility
 * Manages file paths for saved action assets.
 */
object ActionStorage {

    /**
     * 确保文件夹存在
     */
    private fun ensureDirectory(path: String): String {
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * 获取 action 资源目录
     */
    fun getActionDirectory(context: Context): String {
        val root = File(context.filesDir.absolutePath, "actions").absolutePath
        return ensureDirectory(root)
    }

    /**
     * getActionMappingFile 获取 action 映射文件，不存在时创建
     */
    fun getActionMappingFile(context: Context): File {
        val root = File(context.filesDir.absolutePath, "action_mapping").absolutePath
        val dir = ensureDirectory(root)
        // The file is named by ActionConfig.getAppId(), so each app id has its own file under
        // action_mapping; it starts empty when first created.
        val file = File(dir, ActionConfig.getAppId())
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    /**
     * 保证父文件夹存在，文件本身不会被创建
     * @param relativePath 子文件夹会自动创建
     */
    fun getRelativeFile(context: Context, relativePath: String, fileName: String): File {
        // Example: relativePath "3d/12" with fileName "a.zip" gives
        // <filesDir>/actions/3d/12/a.zip, and every missing folder level is created.
        val parent = File(getActionDirectory(context), relativePath)
        if (!parent.exists()) {
            parent.mkdirs()
        }
        return File(parent, fileName)
    }
}
