package debug

import build.BuildInfo

/** Whether the debug helpers (such as the audio state toast) are on: in a debug build. */
object DebugFlags {

    @JvmStatic
    val enabled: Boolean
        get() = BuildInfo.isDebug()
}
