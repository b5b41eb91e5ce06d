package downloadkit

import ioerror.WrappedIoException
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resourcepack.VideoPack

/** Unpacks a downloaded resource archive. */
object Unzipper {

    /**
     * Extracts [zipFile] into the folder [destPath] on the IO dispatcher. Once every entry is out, the
     * pack's version is saved as the one on the device. A failure completes the result with a
     * [WrappedIoException].
     */
    fun unzip(scope: CoroutineScope, zipFile: File, destPath: String, pack: VideoPack): Deferred<Unit> {
        val result = CompletableDeferred<Unit>()
        scope.launch(Dispatchers.IO) {
            try {
                val dest = File(destPath)
                ZipFile(zipFile).use { zip ->
                    for (entry in zip.entries()) {
                        val target = File(dest, entry.name)
                        val destRoot = dest.canonicalPath
                        val targetPath = target.canonicalPath
                        if (targetPath != destRoot && !targetPath.startsWith(destRoot + File.separator)) {
                            throw IllegalStateException("entry ${entry.name} lies outside $destPath")
                        }
                        if (entry.isDirectory) {
                            target.mkdirs()
                        } else {
                            target.parentFile?.mkdirs()
                            zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                        }
                    }
                }
                pack.saveVersion()
                result.complete(Unit)
            } catch (e: Exception) {
                result.completeExceptionally(WrappedIoException("unzip ${zipFile.name} failed", e))
            }
        }
        return result
    }
}
