package gdpr.listener

import android.app.Activity

/** Registered with GdprManager to take over a consent request or form on [Activity]; true means it did. */
fun interface InterstitialGate {
    fun intercept(activity: Activity): Boolean
}
