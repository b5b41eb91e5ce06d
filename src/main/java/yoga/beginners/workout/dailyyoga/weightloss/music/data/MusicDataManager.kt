/*
 * Loads the music catalogue from a JSON asset as a list of MusicData and answers lookups against
 * it. Every query re-reads and re-parses the asset through getData, which takes its text from
 * readStream. No parsed list is kept between calls, and download state is read from
 * MusicPreferences at the moment of each call.
 */
package yoga.beginners.workout.dailyyoga.weightloss.music.data

import android.content.Context
import analytics.AppContextHolder
import app.common.StringDecoder
import app.music2.MusicPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import java.io.InputStream
import yoga.beginners.workout.dailyyoga.weightloss.music.model.MusicData

object MusicDataManager {
    /**
     * Lets Java callers write MusicDataManager.getInstance(); the getter just returns the object
     * itself.
     */
    @JvmStatic
    val instance: MusicDataManager
        get() = this

    private val assetFileName = StringDecoder.decode("", "")

    /**
     * 从 assets 读取音乐列表
     */
    fun getData(context: Context?): List<MusicData> {
        var musicDataList: List<MusicData>? = null
        // A null context skips reading and falls through to an empty list. If assets.open throws,
        // the exception is not caught here and reaches the caller.
        context?.let {
            val inputStream: InputStream = context.assets.open(assetFileName)
            // and construct json string
            val sb: String = readStream(inputStream)
            if (sb.isNotEmpty()) {
                val type = object : TypeToken<List<MusicData>>() {}.type
                musicDataList = Gson().fromJson(sb, type)
            }
        }
        // Gson returns null for blank or literal null JSON, and an empty read string skips
        // parsing, so both cases end as an empty list.
        if (musicDataList == null) musicDataList = ArrayList()
        return musicDataList!!
    }

    fun loadMusicData(context: Context?): List<MusicData> = getData(context)

    fun getDownloadedMusic(): List<String> {
        val downloadedMusics = ArrayList<String>()
        val musicList = getData(AppContextHolder.getContext())
        for (musicData in musicList) {
            // Keeps the music field of each entry the preferences report as downloaded, in asset
            // order.
            if (MusicPreferences.isMusicDownloaded(
                    AppContextHolder.getContext(),
                    musicData.music
                )
            ) downloadedMusics.add(musicData.music)
        }
        return downloadedMusics
    }

    /**
     * 依据id查找下载md5值
     */
    fun findMd5(id: String): List<String>? {
        val musicList = getData(AppContextHolder.getContext())
        // find returns the first match, so with duplicate ids the earliest entry's md5 list wins.
        // An unknown id gives null.
        val findMusic = musicList.find {
            it.music == id
        }
        return findMusic?.md5

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
     * platform default charset. Any exception is printed and yields an empty string.
     */
    fun readStream(inputStream: InputStream): String {
        try {
            val bo = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                bo.write(buffer, 0, read)
            }
            inputStream.close()

            return bo.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

}
