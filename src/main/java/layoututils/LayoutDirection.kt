package layoututils

import android.content.Context
import locale.LocaleHelper

/** True when the app's language lays out right to left (Arabic, Hebrew, Persian, ...). */
fun Context.isRtl(): Boolean = LocaleHelper.isRtl(this)
