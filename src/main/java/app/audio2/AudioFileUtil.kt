/*
 * Lays out where audio data lives under the app's files directory and creates it on demand. The
 * root is audio_data/data for a male voice and audio_data/woman_data otherwise. Unless the params
 * are Amazon, the TTS type directory, the data version directory and an optional pitch segment
 * follow. Clip and zip lookups add a base_data_N subdirectory when baseDataVersion is positive.
 * Path getters create directories, and in several cases empty files, as a side effect, so calling
 * them is not read-only. The delete helpers recurse through each other, and deleteOldVersionData
 * uses them in a background coroutine to prune superseded versions.
 */
package app.audio2

import android.content.Context
import app.audio.AppConfig
import audio.AudioParams
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AudioFileUtil {

    companion object AudioPathHelper {

        private val baseDirName = "data"
        private val womanDirName = "woman_data"

        fun BaseDirectoryName() = baseDirName

        fun WomanDirectoryName() = womanDirName

        /**
         * Example: base B with pitch p gives B/<typeDir>/<versionDir>/p, while a null or empty
         * pitch gives B/<typeDir>/<versionDir>.
         */
        private fun buildPath(base: String, params: AudioParams): String =
            base + File.separator + params.ttsType.typeDir + File.separator + AppConfig.getDataVersionDir() + prefixSeparator(
                params.pitch
            )

        private fun ensureDirPath(path: String): String {
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir.absolutePath
        }

        /**
         * Both helpers add a separator only before a non-empty value, so an absent optional
         * segment leaves no doubled or trailing separator.
         */
        private fun prefixSlash(value: String?): String = value?.takeIf { it.isNotEmpty() }?.let { "/$it" } ?: ""

        private fun prefixSeparator(value: String?): String = value?.takeIf { it.isNotEmpty() }?.let { "${File.separator}$it" } ?: ""

        fun getAudioDataRoot(context: Context): String =
            ensureDirPath(context.filesDir.toString() + File.separator + "audio_data")

        fun getAudioRootDir(context: Context, isMan: Boolean): String =
            if (isMan) {
                ensureDirPath(getAudioDataRoot(context) + File.separator + BaseDirectoryName())
            } else {
                ensureDirPath(getAudioDataRoot(context) + File.separator + WomanDirectoryName())
            }

        /**
         * Amazon params skip TTS type and pitch, so all their clips share one version directory.
         * The directory is created before returning.
         */
        private fun getAudioDir(context: Context, params: AudioParams): File {
            var dir: File
            if (params.isAmazon) {
                dir = File(getAudioRootDir(context, params.isAudioMan) + File.separator + AppConfig.getDataVersionDir())
            } else {
                dir = File(buildPath(getAudioRootDir(context, params.isAudioMan), params))
            }
            ensureDirectory(dir)
            return dir
        }

        /**
         * Builds the zip location from the package name and the raw processedText, with no leading
         * slash. getZipRelativePath instead starts with a slash (except for Amazon) and uses the
         * encoded name without a .zip suffix.
         */
        fun getZipPath(context: Context, params: AudioParams): String {
            if (params.isAmazon) {
                return context.packageName + params.genderDir + "/" + AppConfig.getDataVersionDir() + "/" + params.processedText + ".zip"
            }
            return context.packageName + params.genderDir + "/" + AppConfig.getDataVersionDir() + prefixSlash(params.pitch) + "/" + params.processedText + ".zip"
        }

        fun getZipRelativePath(context: Context, params: AudioParams): String {
            if (params.isAmazon) {
                return AppConfig.getDataVersionDir() + "/" + FileNameEncoder.encode(params.processedText)
            }
            return "/" + context.packageName + params.genderDir + "/" + AppConfig.getDataVersionDir() + prefixSlash(params.pitch) + "/" + FileNameEncoder.encode(params.processedText)
        }

        /**
         * Creation errors are only printed, so the returned file may not exist.
         */
        fun getPlayCacheFile(context: Context, params: AudioParams): File {
            val path: String
            if (params.isAmazon) {
                path = ensureDirPath(getAudioDataRoot(context) + File.separator + "play_cache")
            } else {
                path = ensureDirPath(buildPath(getAudioDataRoot(context) + File.separator + "play_cache", params))
            }
            val file = File(path, params.processedText + ".mp3")
            try {
                createFile(file)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return file
        }

        /**
         * Example: baseDataVersion 3 gives <audioDir>/base_data_3/<encoded text>, while 0 or -1
         * gives <audioDir>/<encoded text>. With createIfNeeded false no file is created, though
         * getAudioDir still creates the directories.
         */
        fun getAudioFile(context: Context, params: AudioParams, createIfNeeded: Boolean = true): File {
            val file: File
            if (params.baseDataVersion > 0) {
                file = File(getAudioDir(context, params).toString() + File.separator + "base_data_${params.baseDataVersion}" + File.separator + FileNameEncoder.encode(params.processedText))
            } else {
                file = File(getAudioDir(context, params).toString() + File.separator + FileNameEncoder.encode(params.processedText))
            }
            if (createIfNeeded) {
                createFile(file)
            }
            return file
        }

        /**
         * Unlike getAudioFile, the name is the raw processedText plus .zip, and the empty file is
         * always created.
         */
        fun getZipFile(context: Context, params: AudioParams): File {
            val file: File
            if (params.baseDataVersion > 0) {
                file = File(getAudioDir(context, params).toString() + File.separator + "base_data_${params.baseDataVersion}" + File.separator + params.processedText+".zip")
            } else {
                file = File(getAudioDir(context, params).toString() + File.separator + params.processedText+".zip")
            }
            createFile(file)
            return file
        }

        /**
         * A failed delete is reported as FileNotFoundException if the file was absent beforehand,
         * and as IOException otherwise. Existence is sampled before the delete because afterwards
         * the two cases can no longer be told apart.
         */
        @Throws(IOException::class)
        fun deleteFile(file: File) {
            if (file.isDirectory) {
                deleteRecursively(file)
                return
            }
            val existed = file.exists()
            if (file.delete()) {
                return
            }
            if (!existed) {
                throw FileNotFoundException("File does not exist: $file")
            }
            throw IOException("Unable to delete file: $file")
        }

        /**
         * Keeps deleting the remaining entries after one fails and rethrows only the last
         * IOException at the end, so one stuck file does not leave the rest behind.
         */
        fun deleteDirContents(directory: File) {
            if (!directory.exists()) {
                throw IllegalArgumentException("$directory does not exist")
            }
            if (!directory.isDirectory) {
                throw IllegalArgumentException("$directory is not a directory")
            }
            val files: Array<File>? = directory.listFiles()
            if (files == null) {
                throw IOException("Failed to list contents of $directory")
            }
            var exception: IOException? = null
            for (file in files) {
                try {
                    deleteFile(file)
                } catch (e: IOException) {
                    exception = e
                }
            }
            if (exception != null) {
                throw exception
            }
        }

        /**
         * Removes older base_data_* directories, plus top-level files that also exist in the
         * current version directory or that start with "tempfb_".
         */
        fun deleteOldVersionData(context: Context, params: AudioParams) {
            // Runs on GlobalScope, so the call returns at once and any failure is only printed.
            GlobalScope.launch {
                try {
                    // A saved version of -1 (nothing saved), or any other non-positive value,
                    // skips the sweep entirely.
                    var savedVersion = AudioPrefs.getSavedVersion(context, params)
                    if (savedVersion > 0) {
                        val dirFile = getAudioDir(context, params)
                        val currentVersionDir = "base_data_$savedVersion"
                        if (dirFile.exists() && dirFile.length() > 0) {
                            val files = dirFile.listFiles()
                            // Names in the current version directory mark the top-level files that
                            // this version supersedes.
                            val currentVerFiles = File(dirFile, currentVersionDir).listFiles()
                            val currentVerFileNames: MutableList<String> = ArrayList(currentVerFiles.size)
                            for (file in currentVerFiles) {
                                currentVerFileNames.add(file.name)
                            }
                            for (file in files) {
                                var deleted = false
                                // Only these directories are removed recursively. Matching names
                                // and tempfb_ entries get a plain delete.
                                if (file.isDirectory && file.name.startsWith("base_data") && file.name != currentVersionDir) {
                                    deleted = true
                                }
                                var fileName: String? = null
                                for (name in currentVerFileNames) {
                                    if (name == file.name) {
                                        fileName = name
                                        break
                                    }
                                }
                                if (deleted || fileName != null || file.name.startsWith("tempfb_")) {
                                    AudioLog.logInfo("delete old version data=${file.name}")
                                    if (deleted) {
                                        deleteRecursively(file)
                                    } else {
                                        file.delete()
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * A missing directory is a no-op. Otherwise the contents go first, since File.delete fails
         * on a non-empty directory.
         */
        @Throws(IOException::class)
        fun deleteRecursively(directory: File) {
            if (directory.exists()) {
                deleteDirContents(directory)
                if (!directory.delete()) {
                    throw IOException("Unable to delete directory $directory.")
                }
            }
        }

        /**
         * Tries mkdirs up to five times, then reports whether the directory exists, so one created
         * at the same time by another caller still counts as success.
         */
        fun ensureDirectory(dir: File?): Boolean {
            if (dir == null) {
                return false
            }
            if (dir.exists()) {
                return true
            }
            for (i in 0..4) {
                if (dir.mkdirs()) {
                    break
                }
            }
            return dir.exists()
        }

        /**
         * Returns true when the file already exists. A missing parent is created first, and a null
         * file or a path with no parent yields false.
         */
        fun createFile(file: File?): Boolean {
            if (file == null) {
                return false
            }
            if (file.exists()) {
                return true
            }
            if (file.parentFile == null) {
                return false
            }
            if (file.parentFile.exists() || ensureDirectory(file.parentFile)) {
                if (file.createNewFile()) {
                    return file.exists()
                }
            }
            return false
        }
    }
}
