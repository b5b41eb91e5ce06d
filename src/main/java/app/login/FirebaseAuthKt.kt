/*
 * Top-level helpers for reading the signed-in Firebase user and laying out per-user cache files.
 * Every accessor goes through getAuthInstance, which reports a failing FirebaseAuth.getInstance
 * and returns null, so callers see a signed-out state instead of an exception. User files live
 * under cacheDir/user_data/<uid>, and the uid is "0" when nobody is signed in. The directory and
 * file getters create any missing levels before returning.
 */
package app.login

import android.content.Context

import analytics.AppContextHolder

import androidx.core.lg.sync.SyncStatus

import com.google.firebase.auth.FirebaseAuth

import app.music2.ErrorReporter

import java.io.File

fun getAuthInstance(): FirebaseAuth? {
    try {
        return FirebaseAuth.getInstance()
    } catch (e: Exception) {
        // Wraps the original exception as the cause, so the report keeps both its message and its
        // stack.
        val cause: Throwable = LoginException("FirebaseAuth.getInstance() error (${e.message})", e)
        cause.printStackTrace()
        // The report call is guarded separately, so a failing reporter cannot turn the null return
        // into a crash.
        try {
            ErrorReporter.getInstance().report(AppContextHolder.getContext(), cause)
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        LoginLogger.logInfo("ensureFirebaseAuth error: ${cause.message}")
        return null
    }
}

fun isSignedIn(): Boolean {
    val auth = getAuthInstance()
    return auth?.currentUser != null
}
// 统一返回 "0" 表示未登录，供本地与远端目录/文件命名复用
fun getUserId(): String {
    val auth = getAuthInstance()
    return auth?.currentUser?.uid ?: "0"
}

/**
 * The default is returned only when signed out. A signed-in user without an email gives null, not
 * the default.
 */
fun getUserEmail(defaultIfEmpty: String? = ""): String? {
    if (!isSignedIn()) {
        return defaultIfEmpty
    } else {
        val auth = getAuthInstance()
        return auth?.currentUser?.email
    }
}

fun getUserDisplayName(defaultIfEmpty: String? = ""): String? {
    if (!isSignedIn()) {
        return defaultIfEmpty
    } else {
        val auth = getAuthInstance()

        // If the account-level name is null or empty, the first non-empty name among the provider
        // entries is returned. If none has one, the original null or empty value comes back.
        var displayName: String? = auth?.currentUser?.displayName
        if (displayName.isNullOrEmpty()) {
            if (auth?.currentUser != null) {
                val user = auth.currentUser!!
                for (profile in user.providerData) {
                    var displayName1 = profile?.displayName
                    if (displayName1 == null) {
                        displayName1 = ""
                    }
                    if (displayName1.isNotEmpty()) {
                        return displayName1
                    }
                }
            }
        }
        return displayName
    }
}

/**
 * Falls back to GOOGLE whenever the stored text matches no LoginProvider constant name, since
 * valueOf throws in that case.
 */
fun getCurrentProvider(): LoginProvider {
    return try {
        LoginProvider.valueOf(LoginPreferences.getPlatformType())
    } catch (e: Exception) {
        e.printStackTrace()
        LoginProvider.GOOGLE
    }
}
/**
 * mkdirs builds the whole user_data/<uid> chain, while mkdir creates only the last level. The File
 * is returned whether or not creation succeeded.
 */
private fun getUserSubDir(context: Context, subDirName: String): File {
    // The uid is read on every call, so signing in or out changes which directory later calls
    // return. For uid abc the path is <cacheDir>/user_data/abc.
    val userDir = File(context.cacheDir.absolutePath + "/user_data/" + getUserId())
    if (!userDir.exists()) {
        userDir.mkdirs()
    }
    val result = File(userDir, subDirName)
    if (!result.exists()) {
        result.mkdir()
    }
    return result
}

/**
 * Creates an empty file when it is missing, so callers get an existing zero-length file rather
 * than an absent path.
 */
private fun getUserSubFile(context: Context, name: String): File {
    val userDir = File(context.cacheDir.absolutePath + "/user_data/" + getUserId())
    if (!userDir.exists()) {
        userDir.mkdirs()
    }
    val result = File(userDir, name)
    if (!result.exists()) {
        result.createNewFile()
    }
    return result
}

fun getMergedDataDir(context: Context): File {
    return getUserSubDir(context, "merged_data_files")
}

fun getMergedDataZip(context: Context): File {
    return getUserSubFile(context, "merged_data.zip")
}

//远端目录
fun getRemoteDataDir(context: Context): File {
    return getUserSubDir(context, "remote_data_files")
}

fun getRemoteDataZip(context: Context): File {
    return getUserSubFile(context, "remote_data.zip")
}

/**
 * getMergedDataDir makes sure the parent directory exists first, so only the file itself may still
 * need creating. fileName is joined as given.
 */
fun getMergedDataFile(context: Context, fileName: String): File {
    val dir = getMergedDataDir(context).absoluteFile
    val result = File(dir, fileName)
    if (!result.exists())
        result.createNewFile()
    return result
}

fun getRemoteDataFile(context: Context, fileName: String): File {
    val dir = getRemoteDataDir(context).absoluteFile
    val result = File(dir, fileName)
    if (!result.exists())
        result.createNewFile()
    return result
}

/**
 * Builds a relative string and touches no files. When signed out it yields
 * user_data/0/user_data.zip.
 */
fun getUserDataZipPath(): String {
    // 将用户标识直接拼入路径：user_data/<userId>/user_data.zip
    return "user_data/${getUserId()}/user_data.zip"
}

fun getSyncStatus(): SyncStatus {
    return LoginPreferences.getSyncStatus()
}

/**
 * Signed-out callers always get an empty string. Otherwise it returns the value that
 * AuthProvider.saveUserPhoto last stored.
 */
fun getLastSyncKey(): String {
    if (isSignedIn()) {
        return LoginPreferences.getUserPhotoUrl()
    }
    return ""
}
