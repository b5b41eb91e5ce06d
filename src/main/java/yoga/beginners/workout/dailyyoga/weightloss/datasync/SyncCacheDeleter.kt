/*
 * Clears a user's sync cache in two places: the local cacheDir/user_data/<userId> path and the
 * user's data zip in Firebase Storage. It reports the outcome as a SyncResult from a suspending
 * call. clearSyncCache delegates to deleteSyncCache, which checks connectivity, deletes the local
 * data, then starts the remote delete. That call resumes from the success or failure listener. The
 * local deletion result is only logged, and a remote "object not found" error counts as success.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import analytics.AppContextHolder
import android.content.Context
import android.net.ConnectivityManager
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageException
import files.deleteFiles
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.login.getUserDataZipPath
import app.login.getUserId
import app.common.StringDecoder
import sync.SyncLog
import sync.SyncResult

class SyncCacheDeleter {
    private val context: Context = AppContextHolder.context


    /**
     * Returns false when the path does not exist; otherwise returns the result of deleteFiles.
     */
    private fun deleteUserDataFile(context: Context): Boolean {
        val filePath = context.cacheDir.absolutePath + "/user_data/${getUserId()}"
        val userDataFile = File(filePath)
        if (userDataFile.exists()) {
            return userDataFile.absolutePath.deleteFiles()
        }
        return false
    }

    /**
     * Each path resumes the continuation once: no network or a thrown exception resumes with
     * failure immediately, and otherwise one of the listeners resumes it. Without a network, local
     * files are left untouched.
     */
    private suspend fun deleteSyncCache(): SyncResult = suspendCoroutine { continuation ->
        try {
            // 检查网络连接
            if (!isNetworkConnected()) {
                continuation.resume(SyncResult.failure(StringDecoder.decode("", "")))
                return@suspendCoroutine
            }

            // 删除本地同步缓存文件
            val localFileDeleted = deleteUserDataFile(context)
            SyncLog.info("deleteSyncCacheFile: $localFileDeleted")

            // 删除云端同步缓存文件
            val storageRef = FirebaseStorage.getInstance().reference
            val fileRef = storageRef.child(getUserDataZipPath())
            
            // The delete runs asynchronously, so the coroutine stays suspended until a listener
            // calls resume.
            fileRef.delete()
                .addOnSuccessListener(DeleteSuccessListener(DeleteSuccessCallback(continuation)))
                .addOnFailureListener(DeleteFailureListener(continuation))

        } catch (e: Exception) {
            e.printStackTrace()
            continuation.resume(SyncResult.failure(e.message))
        }
    }

    private fun isNetworkConnected(): Boolean {
        val connectivityManager = context.getSystemService(StringDecoder.decode("", "")) as? ConnectivityManager
        // A missing service or a null active network both give false.
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }

    suspend fun clearSyncCache(): SyncResult = deleteSyncCache()

    /**
     * Adapts the Firebase success listener to a plain function so DeleteSuccessCallback can hold
     * the continuation.
     */
    private class DeleteSuccessListener(private val callback: (Void?) -> Unit) : OnSuccessListener<Void> {
        override fun onSuccess(result: Void?) {
            callback(result)
        }
    }
    
    private class DeleteFailureListener(private val continuation: Continuation<SyncResult>) : OnFailureListener {
        override fun onFailure(exception: Exception) {
            // 如果文件不存在，我们认为是成功的
            if (exception is StorageException && exception.errorCode == StorageException.ERROR_OBJECT_NOT_FOUND) {
                SyncLog.info( StringDecoder.decode("", ""))
                continuation.resume(SyncResult.success())
            } else {
                SyncLog.info( StringDecoder.decode("", ""))
                continuation.resume(SyncResult.failure(exception.message))
            }
        }
    }

    /**
     * Resumes with success once the remote object has been deleted.
     */
    private class DeleteSuccessCallback(private val continuation: Continuation<SyncResult>) : (Void?) -> Unit {
        override fun invoke(it: Void?) {
            SyncLog.info( StringDecoder.decode("", "")
            )
            continuation.resume(SyncResult.success())
        }
    }
}
