package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context

/** App-wide helpers over the installed package. */
object AppUtils {

    /** The version code of the installed package [packageName], or -1 when it is not installed. */
    @JvmStatic
    fun getAppVersion(context: Context, packageName: String): Int = context.getVersionCode(packageName)
}
