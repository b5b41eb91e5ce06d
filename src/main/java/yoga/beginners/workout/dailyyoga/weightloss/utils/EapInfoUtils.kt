package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.os.Build

/** What the debug log says of how this copy of the app was installed: package, version, installer and install time. */
object EapInfoUtils {

    @JvmStatic
    fun getEapInfo(context: Context): String {
        val pm = context.packageManager
        val info = try {
            pm.getPackageInfo(context.packageName, 0)
        } catch (e: Exception) {
            null
        }
        val installer = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(context.packageName)
            }
        } catch (e: Exception) {
            null
        }
        return "package=${context.packageName}, version=${info?.versionName}, installer=$installer, " +
            "firstInstall=${info?.firstInstallTime}, lastUpdate=${info?.lastUpdateTime}"
    }
}
