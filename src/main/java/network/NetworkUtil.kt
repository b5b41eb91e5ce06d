package network

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device is connected to a network. */
object NetworkUtil {

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
