/*
 * Maps a DownloadParam and a gender flag to directories and files under the app's files directory
 * for downloads, caches, asset videos and remote config, and deletes file trees. Every path getter
 * goes through ensureAbsolutePath, so asking for a path also creates the directory, and the file
 * getters then create an empty file if none exists. Directory names come from getParamKey: an
 * empty key selects fixed exercise_liveaction_* names, and any other key is appended to a video_*
 * prefix. Deletion recurses through deleteFile, deleteRecursively and deleteContents, which call
 * each other for nested directories.
 */
package liveaction

import android.content.Context
import android.text.TextUtils
import app.url.DownloadParam
import app.url.MediaUrls
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class CacheStorage {

    companion object {

        /**
         * 创建目录，mkdirs 失败时最多重试 5 次
         */
        private fun ensureDirectory(dir: File?): Boolean {
            // Success is judged by exists() after the loop, so a directory another caller created
            // meanwhile still returns true even if every mkdirs call failed.
            if (dir == null) {
                return false
            }

            if (dir.exists()) {
                return true
            }

            for (i in 0 until 5) {
                if (dir.mkdirs()) {
                    break
                }
            }

            return dir.exists()
        }

        /**
         * Adds only regular files, depth first, into the caller's list and returns that same list;
         * dir must be a directory that listFiles can read, since a null listing fails at the !!
         * assertion.
         */
        private fun listFilesRecursive(dir: File, list: MutableList<File>): List<File> {
            val files = dir.listFiles()
            for (file in files!!) {
                if (file.isDirectory) {
                    listFilesRecursive(file, list)
                } else {
                    list.add(file)
                }
            }
            return list
        }

        /**
         * Creates the directory if absent, ignoring whether mkdirs succeeded, and returns the
         * absolute path either way.
         */
        private fun ensureAbsolutePath(path: String): String {
            val destFile = File(path)
            if (!destFile.exists()) {
                destFile.mkdirs()
            }
            return destFile.absolutePath
        }

        /**
         * @throws IOException if an I/O error occurs
         */
        fun deleteContents(directory: File) {
            require(directory.exists()) { "$directory does not exist" }
            require(directory.isDirectory) { "$directory is not a directory" }
            val files = directory.listFiles() ?: throw IOException("Failed to list contents of $directory")
            // Every entry is attempted even after a failure; only the last IOException caught,
            // including a FileNotFoundException from deleteFile, is rethrown at the end.
            var ex: IOException? = null
            files.forEach {
                try {
                    deleteFile(it)
                } catch (e: IOException) {
                    ex = e
                }
            }
            ex?.let { throw it }
        }

        fun createFileIfMissing(file: File?): Boolean {
            if (file == null) {
                return false
            }
            if (file.exists()) {
                return true
            }
            // A bare relative name such as a.mp4 has no parent and returns false.
            if (file.parentFile == null) {
                return false
            }
            if (!file.parentFile.exists()) {
                if (!ensureDirectory(file.parentFile)) {
                    return false
                }
            }

            // createNewFile returns false when the file appeared after the exists() check, which
            // is reported as false here; an IOException from it propagates to the caller.
            if (!file.createNewFile()) {
                return false
            }
            return file.exists()
        }

        /**
         * @throws IOException if an I/O error occurs
         */
        @Throws(IOException::class)
        fun deleteRecursively(directory: File) {
            if (directory.exists()) {
                // Contents are removed first because File.delete fails on a non-empty directory; a
                // directory that is already missing is a no-op.
                deleteContents(directory)
                if (!directory.delete()) {
                    throw  IOException("Unable to delete directory $directory.")
                }
            }
        }

        @Throws(IOException::class)
        fun deleteFile(file: File) {
            if (file.isDirectory) {
                deleteRecursively(file)
                return
            }
            // Existence is captured before deleting so a failed delete can be told apart: a
            // missing file raises FileNotFoundException, a present one IOException.
            val filePresent = file.exists()
            if (!file.delete()) {
                if (!filePresent) {
                    throw  FileNotFoundException("File does not exist: $file")
                }
                throw IOException("Unable to delete file: $file")
            }
        }

        fun getAssetsDirPath(context: Context, downloadParam: DownloadParam?): String {

            val paramKey = getParamKey(downloadParam)

            // Same naming as getAssetVideoFile: key a_b gives video_c_assets_a_b, and an empty key
            // gives exercise_liveaction_cache_assets.
            val baseDownloadDir = if (!TextUtils.isEmpty(paramKey)) {
                "video_c_assets_$paramKey"
            } else {
                "exercise_liveaction_cache_assets"
            }
            return ensureAbsolutePath("${context.filesDir}${File.separator}$baseDownloadDir")
        }

        fun getDownloadDirPath(context: Context, isMan: Boolean, downloadParam: DownloadParam?): String {
            return ensureAbsolutePath(getDownloadPathName(context, isMan, downloadParam))
        }

        fun getDownloadPathName(context: Context, isMan: Boolean, downloadParam: DownloadParam?): String {

            val paramKey = getParamKey(downloadParam)

            // For key a_b this gives video_m_a_b or video_w_a_b; for an empty key it gives the
            // fixed exercise_liveaction_man or exercise_liveaction_woman.
            val baseDownloadDir = if (!TextUtils.isEmpty(paramKey)) {
                (if (isMan) "video_m_$paramKey" else ("video_w_$paramKey"))
            } else {
                (if (isMan) "exercise_liveaction_man" else "exercise_liveaction_woman")
            }

            return ensureAbsolutePath("${context.filesDir}${File.separator}$baseDownloadDir")
        }

        fun getCacheDirPath(context: Context, isMan: Boolean, downloadParam: DownloadParam?): String {
            return ensureAbsolutePath(getCachePathName(context, isMan, downloadParam))
        }

        /**
         * 获取缓存目录下的视频文件
         *
         * @param context
         * @param id  动作id
         * @param index 索引
         * @param isMan 性别
         */
        fun getCacheVideoFile(context: Context, id: Int, index: Int, isMan: Boolean, downloadParam: DownloadParam?): File {
            // Id 12 and index 3 give 12_video_3.mp4 in the cache directory, and the empty file
            // exists on return.
            val videoFile = File("${getOrCreateCacheDir(context, isMan, downloadParam)}/${id}_video_${index}.mp4")
            CacheStorage.createFileIfMissing(videoFile)
            return videoFile
        }

        fun getOrCreateCacheDir(context: Context, isMan: Boolean, downloadParam: DownloadParam?): File {
            val dir = File(getCacheDirPath(context, isMan, downloadParam))
            ensureDirectory(dir)
            return dir
        }

        fun getCachePathName(context: Context, isMan: Boolean, downloadParam: DownloadParam?): String {

            val paramKey = getParamKey(downloadParam)

            // The cache prefixes carry an extra c, video_c_m_ and video_c_w_, which keeps the
            // cache and download directories for the same key apart.
            val baseCacheDir = if (!TextUtils.isEmpty(paramKey)) {
                (if (isMan) "video_c_m_$paramKey" else ("video_c_w_$paramKey"))
            } else {
                (if (isMan) "exercise_liveaction_cache_man" else "exercise_liveaction_cache_woman")
            }
            return ensureAbsolutePath("${context.filesDir}${File.separator}$baseCacheDir")
        }

        fun getOrCreateDownloadDir(context: Context, isMan: Boolean, downloadParam: DownloadParam?): File {
            val dir = File(getDownloadDirPath(context, isMan, downloadParam))
            ensureDirectory(dir)
            return dir
        }

        /**
         * 获取下载目录下的视频文件
         *
         * @param context
         * @param id  动作id
         * @param index 索引
         * @param isMan 性别
         */
        fun getDownloadVideoFile(context: Context, id: Int, index: Int, isMan: Boolean, downloadParam: DownloadParam?): File {
            // Unlike the cache file, the download file has no .mp4 extension: id 12 and index 3
            // give 12_video_3.
            val videoFile = File("${getOrCreateDownloadDir(context, isMan, downloadParam)}${File.separator}${id}_video_${index}")
            CacheStorage.createFileIfMissing(videoFile)
            return videoFile
        }

        fun getAssetVideoFile(context: Context, path: String, downloadParam: DownloadParam?): File {
            val paramKey = getParamKey(downloadParam)

            val baseDownloadDir = if (!TextUtils.isEmpty(paramKey)) {
                "video_c_assets_$paramKey"
            } else {
                "exercise_liveaction_cache_assets"
            }

            val assetsDir = ensureAbsolutePath("${context.filesDir}${File.separator}$baseDownloadDir")
            // path may contain separators; createFileIfMissing then creates the intermediate
            // directories before the empty file.
            val assetsFile = File("${assetsDir}${File.separator}${path}.mp4")
            CacheStorage.createFileIfMissing(assetsFile)
            return assetsFile
        }

        fun getParamKey(downloadParam: DownloadParam?): String {

            if (downloadParam == null) {
                return ""
            }

            // A DownloadParam that MediaUrls.isCurrent accepts gets the empty key, and so the same
            // fixed directory names as a null param.
            if (MediaUrls.isCurrent(downloadParam)) {
                return ""
            }

            // Slashes become underscores and the first underscore is dropped: path /a/b with
            // extendsPath x gives a_b_x, while a/b alone gives ab.
            return if (!TextUtils.isEmpty(downloadParam.path)) {
                if (!TextUtils.isEmpty(downloadParam.extendsPath)) {
                    "${downloadParam.path.replace("/", "_").replaceFirst("_", "")}_${downloadParam.extendsPath}"
                } else {
                    downloadParam.path.replace("/", "_").replaceFirst("_", "")
                }
            } else {
                if (!TextUtils.isEmpty(downloadParam.extendsPath)) {
                    downloadParam.extendsPath
                } else {
                    ""
                }
            }
        }

        fun listAllFiles(path: String): List<File>? {
            val dir = File(path)
            // Returns null for a missing path and an empty list for an empty directory.
            if (!dir.exists()) {
                return null
            }
            val list = ArrayList<File>()
            listFilesRecursive(dir, list)
            return list
        }

        @Throws(IOException::class)
        fun getConfigFile(context: Context, downloadParam: DownloadParam?): File {
            val baseDownloadDir = ensureAbsolutePath("${context.filesDir}${File.separator}liveconfig")
            // The file is named by remoteConfig, or remoteconfig when the param or that field is
            // null; an IOException from createNewFile is what the @Throws declares.
            val fileName = downloadParam?.remoteConfig ?: "remoteconfig"
            val file = File(baseDownloadDir, fileName)
            if (!file.exists()) {
                file.createNewFile()
            }
            return file
        }
    }
}
