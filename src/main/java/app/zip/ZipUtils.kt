/*
 * Extracts a zip archive into a directory and packs a directory's top-level files into a flat
 * archive. Both methods catch every exception and pass its message to the optional onError
 * callback, calling onComplete only when all work finished without throwing. Nothing is undone on
 * failure, so entries or target files already written stay on disk.
 */
package app.zip

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Zip文件处理
 */
object ZipUtils {

    // Rejects entries whose canonical path lies outside the target directory.
    private fun validateEntryPath(outputFile: File, destinationDirPath: String) {
        // Canonical paths resolve .. segments and symbolic links, e.g. target /data/out with entry
        // ../x gives /data/x, which lies outside the target and throws.
        val canonicalDestinationPath = File(destinationDirPath).canonicalPath
        val canonicalEntryPath = outputFile.canonicalPath

        // Appending the separator keeps a sibling such as /data/outside from passing the prefix
        // test for /data/out.
        val destinationPrefix = if (canonicalDestinationPath.endsWith(File.separator))
            canonicalDestinationPath
        else canonicalDestinationPath + File.separator

        if (canonicalEntryPath != canonicalDestinationPath &&
            !canonicalEntryPath.startsWith(destinationPrefix)
        ) {
            throw Exception(
                String.format(
                    "Found Zip Path Traversal Vulnerability with %s",
                    canonicalDestinationPath
                )
            )
        }
    }


    
    fun unzip(
        sourceFile: File, targetDirPath: String, onComplete: (() -> Unit)?,
        onError: ((String?) -> Unit)?
    ) {
        try {
            ZipInputStream(BufferedInputStream(sourceFile.inputStream())).use { zipIn ->
                val buffer = ByteArray(8192)
                while (true) {
                    val localFileHeader = zipIn.nextEntry ?: break
                    val outputPath = File(targetDirPath, localFileHeader.name)
                    validateEntryPath(outputPath, targetDirPath)
                    // A directory entry is created itself, while a file entry gets its parent
                    // created, since an archive may hold a file with no separate entry for its
                    // directory; mkdirs is tried only when the directory is missing because it
                    // returns false for one that already exists.
                    with(
                        if (localFileHeader.isDirectory)
                            outputPath
                        else outputPath.parentFile
                    ) {
                        if (!isDirectory) {
                            val mkdirs = mkdirs()
                            if (!mkdirs) throw FileNotFoundException("Failed to ensure directory: $absolutePath")
                        }
                    }
                    if (!localFileHeader.isDirectory) {
                        FileOutputStream(outputPath).use { outFile ->
                            var len: Int
                            while (true) {
                                // Reads end at the current entry's boundary and return -1 there,
                                // so each output file receives only its own bytes.
                                len = zipIn.read(buffer)
                                if (len == -1)
                                    break
                                outFile.write(buffer, 0, len)
                                outFile.flush()
                            }
                        }
                    }
                }
            }
            onComplete?.invoke()
        } catch (e: Exception) {
            onError?.invoke(e.message)
        }
    }


    // Only the directory's direct child files larger than one byte are added.
    fun zipDirectory(
        sourceDir: File, targetFile: File, onComplete: (() -> Unit)? = null,
        onError: ((String?) -> Unit)? = null
    ) {
        try {
            // Opening the target creates or truncates it before the source is listed. If listFiles
            // returns null or an empty array, the thrown exception reaches onError, but a
            // directory whose files are all skipped still yields an archive with no entries and
            // onComplete.
            ZipOutputStream(BufferedOutputStream(targetFile.outputStream())).use { o ->
                sourceDir.listFiles()?.takeUnless { it.isEmpty() }?.forEach { f ->
                    if (f.isFile && f.length() > 1) {
                        // Subdirectories and files of at most one byte are skipped; entries are
                        // named by file name alone, and putNextEntry for the next file closes the
                        // current entry.
                        FileInputStream(f).use { fileIn ->
                            BufferedInputStream(fileIn).use { i ->
                                o.putNextEntry(ZipEntry(f.name))
                                i.copyTo(o, 1024)
                            }
                        }
                    }
                } ?: throw Exception("sourceDir is empty")
            }
            onComplete?.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
            onError?.invoke(e.message)
        }
    }
}
