/*
 * Gives a fragment two helpers, a landscape check and its host activity's workout title, as
 * extensions plus top-level forms renamed by @JvmName for Java callers.
 */
package app.ui.helpers

import android.content.res.Configuration
import com.google.android.ui.CommonDoAction3DActivity

fun androidx.fragment.app.Fragment.isLandscape(): Boolean {
    return resources.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun androidx.fragment.app.Fragment.getActivityTitle(): String {
    val act = activity
    // Any other host, or none while the fragment is detached, gives an empty title.
    return if (act is CommonDoAction3DActivity) {
        act.getWorkoutTitle()
    } else {
        ""
    }
}

@JvmName("isLandscapeOf")
fun isLandscape(fragment: androidx.fragment.app.Fragment): Boolean = fragment.isLandscape()

@JvmName("getActivityTitleOf")
fun getActivityTitle(fragment: androidx.fragment.app.Fragment): String = fragment.getActivityTitle()
