package fileprovider

import android.content.Context

object FileProviderUtils {

    /** The authority of the file provider that shares the feedback photos (declared in the manifest). */
    fun getAuthority(context: Context): String = context.packageName + ".feedback.fileprovider"
}
