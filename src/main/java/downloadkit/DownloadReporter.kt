package downloadkit

import android.content.Context
import android.net.ConnectivityManager
import app.action2.ActionConfig

/** Events and errors of the action resource downloads, handed to the listeners ActionConfig keeps. */
object DownloadReporter {

    fun report(event: String, detail: String) = ActionConfig.reportEvent(event, detail)

    fun reportError(error: Throwable?, url: String) = ActionConfig.reportError(error, url)

    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo?.isAvailable == true
    }
}
