package sync

import analytics.AppContextHolder
import android.content.Context
import android.net.Uri
import androidx.core.lg.sync.SyncStatus
import app.login.LoginPreferences
import app.login.getMergedDataDir
import app.login.getMergedDataZip
import app.login.getRemoteDataDir
import app.login.getRemoteDataZip
import app.login.getUserDataZipPath
import app.zip.ZipUtils
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageException
import java.util.concurrent.ExecutionException

/**
 * One sync of the signed-in user's data with the copy kept in Firebase Storage. [doSync] fetches the
 * remote copy (a zip of data files) into the remote-data folder, lets [doWork] merge it with the local
 * data into the merged-data folder, then stores the merged files as the new remote copy. SyncManager
 * creates the worker by reflection, so a subclass needs a public no-arg constructor.
 */
abstract class SyncUserDataWorker {

    fun getContext(): Context = AppContextHolder.getAppContext()

    /** Merges the remote files with the local data into the merged files; returns how many parts changed. */
    abstract fun doWork(): Int

    /** Runs one sync on the calling thread; with [updateSyncStatus] the stored status records the outcome. */
    fun doSync(updateSyncStatus: Boolean): SyncResult {
        val context = getContext()
        return try {
            val remote = FirebaseStorage.getInstance().reference.child(getUserDataZipPath())
            getRemoteDataDir(context).listFiles()?.forEach { it.deleteRecursively() }
            getMergedDataDir(context).listFiles()?.forEach { it.deleteRecursively() }
            if (fetchRemoteCopy(remote.getFile(getRemoteDataZip(context)))) {
                unzip(getRemoteDataZip(context).path, getRemoteDataDir(context).path)
            }
            val changed = doWork()
            SyncLog.info("merged parts changed: $changed")
            val zip = getMergedDataZip(context)
            var zipError: String? = null
            ZipUtils.zipDirectory(getMergedDataDir(context), zip, null) { zipError = it ?: "zip failed" }
            zipError?.let { throw SyncUserDataException(it) }
            Tasks.await(remote.putFile(Uri.fromFile(zip)))
            val now = System.currentTimeMillis()
            LoginPreferences.setLastSyncCompletedTime(now)
            if (updateSyncStatus) {
                LoginPreferences.setSyncStatus(SyncStatus(2, now))
            }
            SyncResult.success()
        } catch (e: Exception) {
            val cause = (e as? ExecutionException)?.cause ?: e
            SyncLog.error("sync failed: $cause")
            if (updateSyncStatus) {
                LoginPreferences.setSyncStatus(SyncStatus(3))
            }
            SyncResult.fail(cause.message ?: cause.javaClass.name)
        }
    }

    /** Waits for the remote copy; false when there is none yet (the first sync of this user). */
    private fun fetchRemoteCopy(download: com.google.android.gms.tasks.Task<*>): Boolean {
        try {
            Tasks.await(download)
            return true
        } catch (e: ExecutionException) {
            val cause = e.cause
            if (cause is StorageException && cause.errorCode == StorageException.ERROR_OBJECT_NOT_FOUND) {
                return false
            }
            throw e
        }
    }

    private fun unzip(zipPath: String, targetDir: String) {
        var error: String? = null
        ZipUtils.unzip(java.io.File(zipPath), targetDir, null) { error = it ?: "unzip failed" }
        error?.let { throw SyncUserDataException(it) }
    }
}
