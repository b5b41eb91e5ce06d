/*
 * Resolves, and creates when missing, the directory under the app's internal files directory where
 * music is kept, and builds the download URL for a file name. MusicDownloader uses getMusicFile as
 * the download target and getMusicDirectory to locate finished files for checksums. Every lookup
 * creates missing directories as a side effect.
 */
package app.music2

import android.content.Context
import app.common.StringDecoder
import java.io.File

/**
 * 音乐文件管理存储类
 */
class MusicStorage {

    companion object MusicStorageHelper {

        private val storageSubdir = StringDecoder.decode("", "")

        private fun ensureDirectory(path: String): String {
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir.absolutePath
        }

        /**
         * Tries mkdirs up to 5 times. The result is whether the directory exists afterwards, so a
         * directory created by someone else in the meantime counts as success.
         */
        fun ensureDirExists(file: File): Boolean {
            if (file.exists()) return true
            val maxTry = 5
            var tryCount = 0
            while (tryCount < maxTry) {
                if (file.mkdirs()) {
                    break
                }
                tryCount++
            }
            return file.exists()
        }

        /**
         * Returns false when the file has no parent, the parent cannot be created, or
         * createNewFile fails.
         */
        fun ensureFileExists(file: File): Boolean {
            if (file.exists()) return true

            val parentDir = file.parentFile ?: return false

            if (!parentDir.exists()) {
                if (!ensureDirExists(parentDir)) return false
            }

            return if (file.createNewFile()) {
                file.exists()
            } else {
                false
            }
        }

        fun getMusicDirPath(context: Context): String {
            val musicPath = getFilesMusicPath(context)
            return ensureDirectory(musicPath)
        }

        /**
         * Resolves to filesDir/music_android and creates it. getMusicDirPath runs ensureDirectory
         * on the same path again.
         */
        fun getFilesMusicPath(context: Context): String {
            val filesDir = context.filesDir
            val musicPath = filesDir.toString() + File.separator + "music_android"
            return ensureDirectory(musicPath)
        }

        fun getMusicDirectory(context: Context): File {
            val musicDir = File(getMusicDirPath(context))
            ensureDirExists(musicDir)
            return musicDir
        }

        fun getMusicDir(context: Context): File = getMusicDirectory(context)

        /**
         * Creates an empty file at the target path before any download; whether that succeeds is
         * not checked.
         */
        fun getMusicFile(context: Context, name: String): File {
            val musicDir = getMusicDirectory(context)
            val file = File("$musicDir/$name")
            ensureFileExists(file)
            return file
        }

        fun buildDownloadUrl(filename: String): String {
            return "https://resource-cdn.example/appself/yoga.beginners.workout.dailyyoga.weightloss/music/$filename"
        }
    }

}
