package base

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.activity.NetworkChangeReceiver

/**
 * Base of the screens that name their layout and then set up their status bar and views, in the
 * app's language. While the screen exists it hears of the network coming and going
 * ([onNetworkChanged], through [NetworkChangeReceiver]).
 */
abstract class BaseActivity : AppCompatActivity(), NetworkChangeReceiver.NetworkStateListener {

    private var networkReceiver: NetworkChangeReceiver? = null

    /** The screen's layout; 0 for none. */
    open fun getLayoutResId(): Int = 0

    open fun initStatusBar() {}

    open fun initViews() {}

    override fun onNetworkChanged(isConnected: Boolean) {}

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId())
        }
        initStatusBar()
        initViews()
        val receiver = NetworkChangeReceiver(this)
        @Suppress("DEPRECATION")
        ContextCompat.registerReceiver(
            this, receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        networkReceiver = receiver
    }

    override fun onDestroy() {
        networkReceiver?.let { unregisterReceiver(it) }
        networkReceiver = null
        super.onDestroy()
    }
}
