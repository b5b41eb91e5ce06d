/*
 * Produces a short 15 ms haptic tap. vibrate fetches and caches a Vibrator, taken from
 * VibratorManager on Android S and newer and directly otherwise, and stops if the device has no
 * vibrator. vibrateFor then throttles the request and calls the vibrate API that matches the SDK
 * level.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import app.common.StringDecoder
import app.music2.ErrorReporter

object VibrateHelper {
    /**
     * Cached for the whole process. vibrateFor reads this field directly, so vibrate must fill it
     * first.
     */
    private var vibrator: Vibrator? = null
    private var lastVibrateTime: Long = 0

    private fun getVibrator(context: Context): Vibrator? {
        if (vibrator == null) {
            vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm =
                    context.getSystemService(StringDecoder.decode("", "")) as VibratorManager
                vm.defaultVibrator
            } else {
                context.getSystemService(StringDecoder.decode("", "")) as Vibrator
            }
        }
        return vibrator
    }

    @JvmStatic
    fun vibrate(context: Context?) {
        if (context == null) return
        getVibrator(context)
        val vibrator = this.vibrator
        if (vibrator == null || !vibrator.hasVibrator()) return
        vibrateFor(15)
    }

    // Ignores requests that come within 50 ms of the last vibration.
    private fun vibrateFor(ms: Long) {
        try {
            val now = SystemClock.elapsedRealtime()
            // A call 40 ms after the last one is dropped and one 60 ms after goes ahead. A dropped
            // call does not update the timestamp.
            if (now - lastVibrateTime <= 50) return
            lastVibrateTime = now
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // -1 is the platform's default amplitude.
                vibrator?.vibrate(VibrationEffect.createOneShot(ms, -1))
            } else {
                vibrator?.vibrate(ms)
            }
        } catch (t: Exception) {
            ErrorReporter.logError(t, StringDecoder.decode("", ""))
        }
    }
}
