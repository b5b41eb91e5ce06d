/*
 * In non-release builds, requests a fresh Firebase Installations auth token and logs it when the
 * request completes; in release builds fetchAuthToken returns immediately.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import build.BuildInfo
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import app.common.StringDecoder
import logging.Logger

object InstallationTokenLogger {

    /**
     * Can only be changed inside the object, and is set from the build type at initialisation.
     */
    var debugEnabled = !BuildInfo.isRelease()
        private set

    private fun logAuthToken(task: Task<*>) {
        // A failed task or a null result takes the second branch and logs a fixed message instead
        // of the token.
        if (task.isSuccessful && task.result != null) {
            if (debugEnabled) {
                Logger.tag(StringDecoder.decode("", "")).log("Installation auth token: " + ((task.result as InstallationTokenResult).token))
            }
        } else {
            if (debugEnabled) {
                Logger.tag(StringDecoder.decode("", ""))
                    .log(StringDecoder.decode("",
                        ""))
            }
        }
    }

    fun fetchAuthToken() {
        if (!debugEnabled) return
        try {
            // getToken(true) forces a refresh instead of returning a cached token. Exceptions
            // thrown while starting the request are printed, while failures of the task itself
            // reach the listener.
            FirebaseInstallations.getInstance(
            ).getToken(true)
                .addOnCompleteListener { task -> logAuthToken(task) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
