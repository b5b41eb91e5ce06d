package app.ui.helpers

import android.os.Build

/** The device facts added to the player's analytics events. */
object EventInfo {

    /** The device's model and Android version, e.g. "Pixel 7_34". */
    @JvmStatic
    fun describe(): String = Build.MODEL + "_" + Build.VERSION.SDK_INT
}
