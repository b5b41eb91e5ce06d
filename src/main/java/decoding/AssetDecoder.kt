package decoding

import android.content.res.AssetManager
import java.io.File

/** Reads the text of an action's animation file, from the bundled assets or from disk. */
object AssetDecoder {

    @JvmStatic
    fun readAsset(assets: AssetManager, path: String): String = assets.open(path).use { String(it.readBytes(), Charsets.UTF_8) }

    /** The auto-play animations are bundled the same way as the others. */
    @JvmStatic
    fun readAutoPlayAsset(assets: AssetManager, path: String): String = readAsset(assets, path)

    @JvmStatic
    fun readFile(path: String): String = File(path).readText(Charsets.UTF_8)
}
