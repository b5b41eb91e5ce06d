package tracking

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics

/** Reports analytics events through Firebase Analytics, also events that carry a money value. */
class FirebaseAnalyticsWrapper private constructor(private val analytics: FirebaseAnalytics) {

    fun logEvent(name: String, params: Bundle?) = analytics.logEvent(name, params)

    /** Reports [name] with [valueToSum] (a price) beside [params]. */
    fun bundle(name: String, valueToSum: Double, params: Bundle?) {
        val all = Bundle(params ?: Bundle())
        all.putDouble("value", valueToSum)
        analytics.logEvent(name, all)
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalyticsWrapper(FirebaseAnalytics.getInstance(context))

        /** This installation's analytics id, or "" while it is not known yet. */
        @JvmStatic
        fun getAppInstanceId(context: Context): String {
            val task: Task<String> = FirebaseAnalytics.getInstance(context).appInstanceId
            return if (task.isComplete && task.isSuccessful) task.result ?: "" else ""
        }
    }
}
