/*
 * Classifies this launch by comparing the current app version with the stored one. The result is 1
 * for a first install (stored -1), 2 for an upgrade and 3 for an unchanged version. Whenever the
 * versions differ, the stored version is updated. Only a first install also records the install
 * time and version in one bulk edit.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import yoga.beginners.workout.dailyyoga.weightloss.data.UserStatePreferences

object UserStateChecker {
    /**
     * Stays -1 until checkUserState runs.
     */
    private var userState = -1

    fun checkUserState(context: Context) {
        val packageName = context.packageName
        val appVersion = AppUtils.getAppVersion(context, packageName)
        val appVersion2 = UserStatePreferences.appVersion
        if (appVersion == appVersion2) {
            userState = 3
            DebugLog.logDebugMessage("UserState", "Normal user")
        } else {
            // This is written before branching, so the next launch with the same version counts as
            // normal. For example, stored -1 and current 42 gives 1; a relaunch on 42 gives 3; an
            // update to 43 gives 2.
            UserStatePreferences.appVersion = appVersion
            if (appVersion2 == -1) {
                userState = 1
                // Bulk edit: cancelled when a write fails
                UserStatePreferences.beginBulkEdit()
                try {
                    // If either write throws, the edit is cancelled, the exception is rethrown,
                    // and commitBulkEdit is skipped.
                    UserStatePreferences.installTime = System.currentTimeMillis()
                    UserStatePreferences.installVersion = appVersion
                } catch (e: Exception) {
                    UserStatePreferences.cancelBulkEdit()
                    throw e
                }
                UserStatePreferences.commitBulkEdit()
                DebugLog.logDebugMessage("UserState", "New user:" + System.currentTimeMillis())
            } else {
                userState = 2
                DebugLog.logDebugMessage("UserState", "Upgrade user")
            }
        }
    }
}
