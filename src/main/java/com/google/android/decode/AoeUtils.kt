package com.google.android.decode

import android.content.res.AssetManager
import java.io.File
import java.io.InputStream

/**
 * Reads the action files kept in the "AOE" form. Their encoding is hidden, so, as with the app's
 * other hidden strings, nothing is decoded: each reader hands back the stored content as it is.
 */
object AoeUtils {

    /** The text of the asset at [path]. */
    @JvmStatic
    fun d(assets: AssetManager, path: String): String = assets.open(path).use { String(it.readBytes(), Charsets.UTF_8) }

    /** The bytes of [input]. */
    @JvmStatic
    fun e(input: InputStream): ByteArray = input.readBytes()

    /** The text of the file at [path]. */
    @JvmStatic
    fun f(path: String): String = File(path).readText(Charsets.UTF_8)
}
