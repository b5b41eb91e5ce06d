package yoga.beginners.workout.dailyyoga.weightloss.music.model

import androidx.annotation.Keep

@Keep
data class MusicData(
    var music: String,//音频地址
    var name: String,//音频名称
    var cover: String,//cover 名称
    var coverDefault: String, //assets/cover 下的文件名
    var duration: Int,//music 总时长
    var status: Int, //状态，取值见 STATUS_*
    var downloadProgress: Int,//下载进度
    var md5: List<String>,//音乐 md5
) {
    val coverPath: String get() {
        return "file:///android_asset/cover/" + coverDefault
    }

    companion object {
        const val STATUS_NOT_EXIST = 0
        const val STATUS_DOWNLOAD_COMPLETE = 1
        const val STATUS_DOWNLOADING = 2
    }
}
