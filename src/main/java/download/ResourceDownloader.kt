package download

import analytics.AppContextHolder
import app.audio2.AudioFileUtil
import app.audio2.AudioLog
import app.audio2.AudioPrefs
import app.download3.BatchDownloader
import app.download3.MediaDownloader
import app.listener.ShareListener
import app.zip.ZipUtils
import audio.AudioParams
import audio.NameTips

/**
 * Fetches workout voice files again from the voice server: a voice group's zip, unpacked where the
 * voice files live and then marked verified, or the single files of names and tips.
 */
object ResourceDownloader {

    /** Root address of the voice files (the app's resource server, as for the music); tests point it at this machine. */
    @JvmStatic
    var baseUrl = "https://resource-cdn.example/appself/"

    /** With [force], a zip already on disk is fetched again. [listener] hears how the download went. */
    fun downloadZip(params: AudioParams, listener: ShareListener?, force: Boolean) {
        val context = AppContextHolder.getContext()
        val group = copyOf(params, params.text)
        val zip = AudioFileUtil.getZipFile(context, group)
        if (force) {
            zip.delete()
        }
        val url = baseUrl + AudioFileUtil.getZipPath(context, group)
        MediaDownloader.getInstance().startDownload(url, zip, listener = object : ShareListener {
            override fun onShareResult(fbUrl: String, isValid: Int) {
                listener?.onShareResult(fbUrl, isValid)
            }

            override fun onShareError(changedFileUrl: String, title: String, content: String?) {
                AudioLog.logError("voice zip download failed: $changedFileUrl $content")
                listener?.onShareError(changedFileUrl, title, content)
            }

            override fun onLinkOpened(fileUrl: String, notificationLink: String) {
                ZipUtils.unzip(zip, zip.parentFile!!.absolutePath, {
                    AudioPrefs.markVerified(context, group)
                    AudioPrefs.saveVersion(context, group)
                    listener?.onLinkOpened(fileUrl, notificationLink)
                }, { message ->
                    AudioLog.logError("voice zip unzip failed: $message")
                    listener?.onShareError(fileUrl, notificationLink, message)
                })
            }
        }, fileName = zip.name, from = "voice_zip")
    }

    /** Fetches the voice file of each name and tip, in one batch. */
    fun downloadNameTips(params: AudioParams, nameTips: NameTips) {
        val context = AppContextHolder.getContext()
        val requests = (nameTips.nameList + nameTips.tipList).map { text ->
            val item = copyOf(params, text)
            val file = AudioFileUtil.getAudioFile(context, item)
            DownloadRequest(baseUrl + AudioFileUtil.getZipRelativePath(context, item).removePrefix("/"), file, fileName = file.name)
        }
        BatchDownloader.getInstance().startBatch(nameTips.getTimestamp(), requests, null, "voice_name_tips")
    }

    /** The caller goes on changing its params while the download runs, so each download keeps its own. */
    private fun copyOf(params: AudioParams, text: String): AudioParams =
        AudioParams(
            params.ttsType, params.generatedSource, params.useZoeDecode, params.baseDataVersion, params.samplingRate,
            params.isAudioMan, params.rate, params.pitch, params.fileNameCommonRule
        ).also { it.text = text }
}
