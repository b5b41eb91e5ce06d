/*
 * Wraps an optional WorkoutListener and passes each callback on to it unchanged, logging audio
 * progress along the way. In debug builds it also shows a toast when sync finishes, and with a
 * null listener the callbacks only log or do nothing.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.widget.Toast
import logging.Logger
import app.audio.AppConfig
import app.common.StringDecoder
import app.listener.WorkoutListener

class AudioProgressForwarder(private val activity: Activity, private val listener: WorkoutListener?) : WorkoutListener {
    override fun onWorkoutSaved(position: Long, dayTitle: String, durationMinutes: String, current: Int, max: Int) {
        Logger.debug("---audio---progress" + current + "/" + max);
        listener?.onWorkoutSaved(position, dayTitle, durationMinutes, current, max);
    }

    override fun onActionLoaded(columnRes: Long, cb: String?) {
        listener?.onActionLoaded(columnRes, cb)
    }

    override fun onSyncDone(rowId: Long) {
        Logger.debug(StringDecoder.decode("", ""));
        if (AppConfig.isDebug()) {
            // The toast is posted through runOnUiThread so it is shown on the main thread whatever
            // thread called onSyncDone.
            activity.runOnUiThread(Runnable { showToast(activity) });
        }
        listener?.onSyncDone(rowId);
    }

    private fun showToast(activity: Activity) {
        Toast.makeText(activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
    }
}
