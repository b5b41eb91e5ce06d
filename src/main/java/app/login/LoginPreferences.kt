/*
 * Reads and writes login and sync values in the private preferences file "login_sp". Each setter
 * takes a commit flag: true writes at once with commit, false queues the write with apply. Most
 * setters default to commit, but setRemoteGeneration defaults to apply. The sync status is stored
 * as Gson JSON under a key that ends in getUserId(), so each user id keeps its own status.
 */
package app.login

import android.content.Context
import android.content.SharedPreferences
import androidx.core.lg.sync.SyncStatus
import analytics.AppContextHolder
import analytics.SharedPrefsProvider
import com.google.gson.Gson

object LoginPreferences {

    private fun getPreferences(): SharedPreferences {
        val context = SharedPrefsProvider.getContext(AppContextHolder.getAppContext(), "login_sp")
        return context.getSharedPreferences("login_sp", Context.MODE_PRIVATE)
    }

    public fun setLastSyncCompletedTime(value: Long, commit: Boolean = true) {
        if (commit) {
            getPreferences().edit().putLong("last_sync_completed_time", value).commit()
        } else {
            getPreferences().edit().putLong("last_sync_completed_time", value).apply()
        }
    }

    public fun getPlatformType(): String {
        // When nothing has been saved yet, this returns "GOOGLE".
        return getPreferences().getString("login_platform_type", "GOOGLE") ?: "GOOGLE"
    }

    public fun setPlatformType(value: String, commit: Boolean = true) {
        if (commit) {
            getPreferences().edit().putString("login_platform_type", value).commit()
        } else {
            getPreferences().edit().putString("login_platform_type", value).apply()
        }
    }

    public fun getRemoteGeneration(): String {
        // Returns an empty string when no generation has been saved.
        return getPreferences().getString("sync_remote_generation", "") ?: ""
    }

    public fun setRemoteGeneration(value: String, commit: Boolean = false) {
        if (commit) {
            getPreferences().edit().putString("sync_remote_generation", value).commit()
        } else {
            getPreferences().edit().putString("sync_remote_generation", value).apply()
        }
    }

    public fun getSyncStatus(): SyncStatus {
        return try {
            // With no saved entry the json is "". Gson returns null for that, and assigning null
            // to the non-null pref throws. The catch then returns a new SyncStatus(), so callers
            // never get null.
            val json = getPreferences().getString("sync_status_${getUserId()}", "")
            val pref: SyncStatus = Gson().fromJson(json, SyncStatus::class.java)
            pref
        } catch (e: Exception) {
            e.printStackTrace()
            SyncStatus()
        }
    }

    public fun setSyncStatus(value: SyncStatus, commit: Boolean = true) {
        try {
            // Errors during serialization or writing are printed and dropped, so a failed save
            // leaves the old value in place.
            val json = Gson().toJson(value)
            if (commit) {
                getPreferences().edit().putString("sync_status_${getUserId()}", json).commit()
            } else {
                getPreferences().edit().putString("sync_status_${getUserId()}", json).apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 로그인 유저 프로필 사진 URL
    public fun getUserPhotoUrl(): String {
        // Returns an empty string when no URL has been saved.
        return getPreferences().getString("login_user_photo_url", "") ?: ""
    }

    public fun setUserPhotoUrl(value: String, commit: Boolean = true) {
        if (commit) {
            getPreferences().edit().putString("login_user_photo_url", value).commit()
        } else {
            getPreferences().edit().putString("login_user_photo_url", value).apply()
        }
    }
}
