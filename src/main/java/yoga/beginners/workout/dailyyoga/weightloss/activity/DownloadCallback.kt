/*
 * Receives a workout download's error, progress and success events and reflects them on
 * LWActionIntroActivity through its static accessors. Error and success both log, drop every
 * pending callback on the activity's main handler, and act only while the activity's in-progress
 * flag is set. They clear that flag before handing off to the failure or completion handler, so
 * whichever outcome arrives first is handled and a later one only logs.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import app.common.StringDecoder
import logging.Logger
import workout.WorkoutManager
import yoga.beginners.workout.dailyyoga.weightloss.utils.LogHelper

class DownloadCallback internal constructor(
    private val activity: LWActionIntroActivity, private val workoutId:Long
) : WorkoutManager.Callback {
    override fun onError(s: String) {
        val currentWorkoutId =
            LWActionIntroActivity.getWorkoutData(activity)?.id
        LogHelper.logMessage(
            StringDecoder.decode("", ""),
            "download workout onError ${currentWorkoutId} $s, " + LWActionIntroActivity.isDownloadInProgress(activity)
        )
        // Passing null removes all callbacks and messages queued on that handler, not just one
        // token.
        LWActionIntroActivity.getMainHandler(activity).removeCallbacksAndMessages(
            null as Any?
        )
        if (LWActionIntroActivity.isDownloadInProgress(activity)) {
            LWActionIntroActivity.setDownloadInProgress(activity, false)
            LWActionIntroActivity.showDownloadFailedFromCallback(activity, s)
        }
    }

    override fun onProgress(i: Int) {
        if (LWActionIntroActivity.getStateView(activity) != null && LWActionIntroActivity.isDownloadInProgress(
                activity
            )
        ) {
            // Integer halving: a reported 100 shows as 50 and a reported 7 shows as 3.
            val progress = i / 2
            Logger.debug("startButtonManager progress $progress")
            LWActionIntroActivity.getStateView(activity)!!.setProgress(progress)
        }
    }

    override fun onSuccess() {
        LogHelper
            .logMessage(
                StringDecoder.decode("", ""),
                "download workout onSuccess ${LWActionIntroActivity.getWorkoutData(activity)?.id} ${LWActionIntroActivity.isDownloadInProgress(activity)}"
            )
        LWActionIntroActivity.getMainHandler(activity)
            .removeCallbacksAndMessages(null as Any?)
        if (LWActionIntroActivity.isDownloadInProgress(activity)) {
            LWActionIntroActivity.setDownloadInProgress(activity, false)
            // Uses the id given at construction, not the id read from the activity's current
            // workout data.
            LWActionIntroActivity.onDownloadCompleteFromCallback(activity, workoutId)
        }
    }
}
