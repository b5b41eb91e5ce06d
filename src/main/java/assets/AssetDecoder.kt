package assets

import android.content.res.AssetManager
import java.io.IOException

/** Reads the app's bundled data files. */
object AssetDecoder {

    /** The text (UTF-8) of the asset at [path], or null when there is none. */
    @JvmStatic
    fun readText(assets: AssetManager, path: String): String? = try {
        assets.open(path).use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (e: IOException) {
        null
    }
}
