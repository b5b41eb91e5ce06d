package app.ui.helpers

import android.os.Build

/** What the exercise video's analytics say about the device it is played on. */
object DeviceInfo {

    /** The device's maker and model, e.g. "Google Pixel 7". */
    @JvmStatic
    fun getDeviceTag(): String = Build.MANUFACTURER + " " + Build.MODEL
}
