package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.os.CountDownTimer
import app.common.StringDecoder

/**
 * A wrapper CountDownTimer that splits remaining time into mm:ss:SS components
 * and notifies a listener on each tick.
 */
class FormattedCountdownTimer(
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    private var listener: TickListener? = null

    private var minutesText = StringDecoder.decode("", "")
    private var secondsText = StringDecoder.decode("", "")
    private var hundredthsText = StringDecoder.decode("", "")

    private fun updateFormatted(millisUntilFinished: Long) {
        // milliseconds per minute
        val msPerMinute = 60 * 1000L
        // milliseconds per second
        val msPerSecond = 1000L

        val minutes = millisUntilFinished / msPerMinute
        val remainderAfterMinutes = millisUntilFinished - minutes * msPerMinute
        val seconds = remainderAfterMinutes / msPerSecond

        // hundredths of a second (SS)
        val hundredths = (remainderAfterMinutes - seconds * msPerSecond) / 10

        // pad to two digits
        var mss = minutes.toString()
        var sss = seconds.toString()
        var ss = hundredths.toString()
        if (mss.length < 2) mss = "0$mss"
        if (sss.length < 2) sss = "0$sss"
        if (ss.length < 2) ss = "0$ss"

        minutesText = mss
        secondsText = sss
        hundredthsText = ss
    }

    fun setListener(listener: TickListener) {
        this.listener = listener
    }

    override fun onFinish() {
        listener?.onFinished()
    }

    override fun onTick(millisUntilFinished: Long) {
        updateFormatted(millisUntilFinished)
        listener?.onTick(minutesText, secondsText, hundredthsText)
    }

    /** Callback interface to receive tick updates */
    interface TickListener {
        fun onTick(minutes: String, seconds: String, hundredths: String)
        fun onFinished()
    }
}
