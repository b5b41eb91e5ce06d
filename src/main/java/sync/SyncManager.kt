/*
 * Starts and reports user-data syncs. syncUserData checks for the main thread, a network and a
 * signed-in user, then cancels the previous job and any pending backup-file transfers. It builds
 * the worker by reflection and runs doSync on the IO dispatcher. The result comes back on the main
 * thread and becomes an analytics event plus a SyncCallback call. Only one job is held at a time,
 * in syncJob. deleteRemoteData turns a failed cache clear into a SyncException.
 */
package sync

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.lg.sync.SyncStatus
import analytics.AppContextHolder
import analytics.EventLogger
import errors.NoNetworkException
import app.login.LoginPreferences
import app.login.getCurrentProvider
import app.login.isSignedIn
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils
import yoga.beginners.workout.dailyyoga.weightloss.datasync.SyncCacheDeleter
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SyncManager {

    /**
     * The most recently launched sync. It is only read and replaced inside syncUserData on the
     * main thread, so each new call can cancel the older one.
     */
    private var syncJob: Job? = null

    /**
     * 获取子类对象
     * 无参
     */
    private fun createWorker(className: String): SyncUserDataWorker? {
        // Builds the worker through its no-argument constructor. Any failure, such as a missing
        // public empty constructor, is printed and yields null, so the caller can report it.
        return try {
            @Suppress("UNCHECKED_CAST")
            val workerClz = Class.forName(className).asSubclass(SyncUserDataWorker::class.java)
            workerClz.getDeclaredConstructor().newInstance()
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    private fun getPackageInfo(
        context: Context,
        packageName: String = context.packageName,
        flags: Int = 0
    ): PackageInfo? {
        // Uses the application context, or the given context when that is null. A package that
        // isn't installed gives null rather than an exception.
        val packageManager = (context.applicationContext ?: context).packageManager
        return try {
            packageManager.getPackageInfo(packageName, flags)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    private fun getVersionCode(
        context: Context,
        packageName: String = context.packageName,
        defaultValue: Int = -1
    ): Int {
        val info = getPackageInfo(context, packageName)
        return info?.versionCode ?: defaultValue
    }

    private fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

    fun logEvent(title: String, detail: String) {
        EventLogger.record(AppContextHolder.appContext(), title, detail)
    }

    /**
     * 同步用户数据
     * @param context 入参的context用来检查网络状态
     * @param workerClass 用户实现的同步逻辑子类
     * @param callback 同步结果回调
     * @param updateSyncStatus true表示更新同步状态,false 不更新同步状态
     */
    fun syncUserData(
        context: Context,
        workerClass: Class<out SyncUserDataWorker>,
        callback: SyncCallback? = null,
        updateSyncStatus: Boolean = true
    ) {
        // Throwing here keeps every write to syncJob and every callback on the main thread.
        if (!isMainThread()) {
            throw SyncUserDataException("please call syncUserData in main thread!!")
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // This status is set even when updateSyncStatus is false, unlike the status set before
            // a sync starts.
            LoginPreferences.setSyncStatus(SyncStatus(3))
            callback ?: return
            callback.onFailure(NoNetworkException())
            return
        }
        if (!isSignedIn()) {
            LoginPreferences.setSyncStatus(SyncStatus(3))
            callback ?: return
            callback.onFailure(SyncUserDataException("can't sync without a login user"))
            return
        }
        logEvent("account_sync_start", "")
        syncJob?.cancel()
        // 上一次sync可能没有完成，现在重新开始sync. 所以cancel 掉原来的操作
        FirebaseStorage.getInstance().reference.activeDownloadTasks.forEach { t ->
            val name = t.snapshot.storage.name
            // Only transfers of the backup file are cancelled; other uploads and downloads keep
            // running.
            if (name.isNotEmpty() && name == "remote_backup.json") {
                t.cancel()
                SyncLog.info(">>>>>cancel download task of $name <<<<<")
            }
        }
        FirebaseStorage.getInstance().reference.activeUploadTasks.forEach { t ->
            val name = t.snapshot.storage.name
            if (name.isNotEmpty() && name == "remote_backup.json") {
                t.cancel()
                SyncLog.info(">>>>>cancel upload task of $name <<<<<")
            }
        }
        SyncLog.info("start sync...")
        if (updateSyncStatus) {
            LoginPreferences.setSyncStatus(SyncStatus(1))
        }
        callback?.onStart()
        // onStart has already fired, so a worker that can't be built ends in onFailure without
        // launching a job.
        val worker = createWorker(workerClass.name)
            ?: run {
                callback?.onFailure(SyncUserDataException(("can't get worker instance")))
                return
            }
        syncJob = GlobalScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                worker.doSync(updateSyncStatus)
            }
            // If a newer syncUserData call cancelled this job while doSync ran, the result is
            // dropped, so no stale callback or event fires.
            if (isActive.not()) return@launch
            if (result.code == 1) {
                SyncLog.info("sync completed success")
                val provider = getCurrentProvider()
                val versionCode = getVersionCode(context)
                // The detail is the provider and the version code joined by "->". With version
                // code 57 it ends in "->57"; a missing package gives "->-1".
                logEvent("account_sync_success", "$provider->$versionCode")
                callback?.onSuccess()
            } else if (result.code == 2) {
                val err = result.message
                SyncLog.info("sync completed fail: $err")
                logEvent("account_sync_fail", err)
                callback?.onFailure(SyncUserDataException(err))
            }
        }
    }

    /** Deletes the user's synced data on the server and its local copy; throws when that fails. */
    suspend fun deleteRemoteData() {
        val result = SyncCacheDeleter().clearSyncCache()
        if (result.code != 1) throw SyncException(result.message)
    }

    interface SyncCallback {
        fun onStart()
        fun onSuccess()
        fun onFailure(exception: Exception)
    }
}
