package build

import analytics.AppContextHolder
import android.content.Context
import android.content.pm.ApplicationInfo

/** What kind of build runs: a release build is one whose manifest does not mark it debuggable. */
object BuildInfo {

    @JvmStatic
    fun isRelease(): Boolean =
        AppContextHolder.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0

    @JvmStatic
    fun isRelease(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0

    @JvmStatic
    fun isDebug(): Boolean = !isRelease()

    @JvmStatic
    fun isDebugBuild(): Boolean = isDebug()

    /** Debug mode is active: a debuggable build runs. */
    @JvmStatic
    fun isActive(): Boolean = isDebug()
}
