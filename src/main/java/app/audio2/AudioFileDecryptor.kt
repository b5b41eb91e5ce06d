/*
 * decryptToCache works out the destination from the params, then copyDecryptedStream pipes the
 * source through AudioDecryptStream into it in 5 KiB chunks. On any failure the partly written
 * cache file is deleted and the exception rethrown, so callers never get a truncated file back.
 */
package app.audio2

import android.content.Context
import audio.AudioParams
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Decrypts an encrypted audio file into the play cache.
 */
object AudioFileDecryptor {

    fun decryptToCache(context: Context, file: File, audioParams: AudioParams): File {
        // Overwrites the caller's text with the source file name, and the caller sees this change.
        // The cache path is then derived from these params.
        audioParams.text = file.name
        val cacheFile = AudioFileUtil.getPlayCacheFile(context, audioParams)
        return copyDecryptedStream(file, cacheFile, audioParams.useZoeDecode)
    }

    private fun copyDecryptedStream(file: File, cacheFile: File, isUseZoeDecode: Boolean): File {
        var bis: BufferedInputStream? = null
        var bos: BufferedOutputStream? = null
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = FileInputStream(file)
            bis = BufferedInputStream(AudioDecryptStream(fis, isUseZoeDecode))
            fos = FileOutputStream(cacheFile)
            bos = BufferedOutputStream(fos)
            val buffer = ByteArray(1024 * 5)
            var length: Int
            while (bis.read(buffer).also { length = it } != -1) {
                bos.write(buffer, 0, length)
            }
            bos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            // Remove the partial output before rethrowing, so it is not later mistaken for a
            // complete cache entry.
            cacheFile.delete()
            throw e
        } finally {
            try {
                bis?.close()
                bos?.close()
                fos?.close()
                fis?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return cacheFile
    }
}
