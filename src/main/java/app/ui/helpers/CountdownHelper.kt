package app.ui.helpers

import android.os.SystemClock

/** Keeps when the player's get-ready countdown last started. */
class CountdownHelper private constructor() {

    /** Elapsed-realtime milliseconds of the last start; 0 before any. */
    var lastStartMillis = 0L
        private set

    fun onCountdownStart() {
        lastStartMillis = SystemClock.elapsedRealtime()
    }

    companion object {
        private val instance = CountdownHelper()

        @JvmStatic
        fun getInstance(): CountdownHelper = instance
    }
}
