/*
 * Listens for connectivity broadcasts and tells the given NetworkStateListener whether a network
 * is connected or connecting. It reads the current state from ConnectivityManager on each
 * broadcast and does not use the intent's extras.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.common.StringDecoder

class NetworkChangeReceiver(private val listener: NetworkStateListener) : BroadcastReceiver() {

    interface NetworkStateListener {
        fun onNetworkChanged(isConnected: Boolean)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager =
            context.getSystemService(StringDecoder.decode("", "")) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // With no active network, the state counts as disconnected and the listener gets false.
        val isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting)
        listener.onNetworkChanged(isConnected)
    }
}
