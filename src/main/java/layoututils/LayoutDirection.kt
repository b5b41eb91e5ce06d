package layoututils

import android.content.Context
import android.view.View

/** True when this context lays out right to left (Arabic, Hebrew, Persian, ...). */
fun Context.isRtl(): Boolean = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
