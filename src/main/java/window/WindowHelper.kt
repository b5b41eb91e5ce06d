package window

import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.FragmentActivity

object WindowHelper {

    /** Lets the activity's content draw behind the status and navigation bars. */
    @JvmStatic
    fun apply(activity: FragmentActivity) {
        activity.enableEdgeToEdge()
    }
}
