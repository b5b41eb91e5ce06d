package build

import analytics.AppContextHolder
import android.content.pm.ApplicationInfo

/** What kind of build runs: a release build is one whose manifest does not mark it debuggable. */
object BuildInfo {

    @JvmStatic
    fun isRelease(): Boolean =
        AppContextHolder.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0
}
