/*
 * Keeps one boolean per music file name in a private SharedPreferences file, keyed "music_data_"
 * plus the name. MusicDownloader reads it to skip finished files and sets it after a download
 * passes its checksum check.
 */
package app.music2

import android.content.Context
import android.content.SharedPreferences
import app.common.StringDecoder

/**
 * 音乐文件SharedPreferences管理类
 */
object MusicPreferences {

    @JvmField
    val PREFS_NAME = StringDecoder.decode("", "")

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun isMusicDownloaded(context: Context, fileName: String) =
        getPreferences(context).getBoolean("music_data_$fileName", false)

    @JvmStatic
    fun setMusicDownloaded(context: Context, fileName: String, downloaded: Boolean) {
        // apply() updates the in-memory value immediately and writes to disk in the background.
        getPreferences(context).edit()
            .putBoolean("music_data_$fileName", downloaded)
            .apply()
    }

    @JvmStatic
    fun markMusicDownloaded(context: Context, fileName: String) {
        setMusicDownloaded(context, fileName, true)
    }
}
