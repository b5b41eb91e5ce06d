/*
 * Checks cached speech audio files against a server and removes the ones the server flags.
 * doVerify checks the network, the configured URL, whether a job is already running and the time
 * since the last check. It then hashes each existing audio file, and optionally a base zip, on an
 * IO coroutine. The path/hash pairs go out in batches of 150 through buildPathListJson and
 * postVerifyRequest, at most three at once. Flagged paths go to deleteDirtyFile, which deletes the
 * files and queues downloads for them again.
 */
package app.audio3

import android.accounts.NetworkErrorException
import android.content.Context
import android.util.Log
import analytics.AppContextHolder
import app.audio.AppConfig
import app.audio2.AudioFileUtil
import app.audio2.AudioLog
import app.audio2.AudioPrefs
import app.download3.MediaDownloader
import audio.AudioParams
import audio.AudioProvider
import audio.NameTips
import checksum.FileMd5Utils
import app.music2.ErrorReporter
import download.ResourceDownloader
import network.NetworkUtil
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AudioVerifyHelper {

    /**
     * Must be set before doVerify; if the URL for the current mode is empty, doVerify throws
     * RuntimeException on the caller's thread before any coroutine starts.
     */
    var releaseUrl = ""
    var debugUrl = ""

    /**
     * The last launched verification; doVerify returns early while it is still active, so repeated
     * calls do not start a second run.
     */
    private var job: Job? = null
    /**
     * Scope with no parent, so a launched verification keeps running after the caller returns.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Returns at once; the work runs on scope. force skips only the interval check, not the
     * network, URL or running-job checks.
     */
    fun doVerify(context: Context, audioNameList: List<String>, isAudioMan: Boolean, rate: String, baseDataFileName: String, force: Boolean) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Log.d("Audio_Verify", "doVerify: network unavailable, skip")
            return
        }

        val url = if (AppConfig.isReleaseMode()) releaseUrl else debugUrl
        if (url.isEmpty()) throw RuntimeException("url不能为空，请调用AudioVerifyHelper URL_RELEASE设置url")

        if (job?.isActive == true) {
            Log.d("Audio_Verify", "doVerify: Job is doing now, skip")
            return
        }

        job = scope.launch {
            // The interval is in milliseconds; test mode replaces it with 120000 (two minutes),
            // and 0 turns verification off entirely.
            var frequencyTime = AudioVerifyConfig.verifyIntervalMillis(context)
            if (AppConfig.isTestMode()) {
                frequencyTime = 120000
            }

            if (frequencyTime == 0L) {
                Log.d("Audio_Verify", "doVerify: frequencyTime = 0, skip")
                return@launch
            }

            val language = AppConfig.getLanguage()
            val type = if (isAudioMan) "man" else "woman"
            val lastTime = AudioPrefs.getLastVerifyTime(context, type, language)
            val curTime = System.currentTimeMillis()
            val diff = curTime - lastTime

            // With an interval of 86400000, a last-verify time 1000 ms ago gives diff 1000 <=
            // interval, so the run is skipped unless force is set; a time never stored is read
            // from AudioPrefs as lastTime.
            if (!force && diff <= frequencyTime) {
                Log.d("Audio_Verify", "doVerify: don't fit verify frequencyTime = $frequencyTime")
                return@launch
            }

            AudioLog.reportEvent("audio_verify_check", "${language}_$type", true)

            val pathList = mutableListOf<Pair<String, String>>()
            val audioParams = AudioParams()
            audioParams.isAudioMan = isAudioMan
            audioParams.ttsType = AudioProvider.AMAZON

            // distinct keeps duplicate names from being sent twice; the single audioParams is
            // reused, with only text changed on each pass.
            for (text in audioNameList.distinct()) {
                audioParams.text = text
                val file = AudioFileUtil.getAudioFile(context, audioParams, false)
                // A missing or empty file reports length 0 and is left out. A null MD5 also skips
                // the name via continue. Only the first 16 characters of the hash are sent.
                if (file.length() > 0) {
                    val md5 = FileMd5Utils.computeMd5(file)
                    val path = "/" + audioParams.ratePath + type + "/" + language + "/" + text
                    val md5Key = md5?.take(16) ?: continue
                    pathList.add(Pair(path, md5Key))
                }
            }

            val version = AudioPrefs.getSavedVersion(context, audioParams)
            var baseDataFile: File? = null
            // The base zip is only checked when a name was passed and the saved version is not
            // above 0.
            if (baseDataFileName.isNotEmpty() && version <= 0) {
                audioParams.text = baseDataFileName
                try {
                    baseDataFile = AudioFileUtil.getZipFile(AppContextHolder.getContext(), audioParams)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("Audio_Verify", "doVerify: baseDataFile $baseDataFile exception: ${e.message}")
                }
                // The temp fallback file of the zip is hashed, not the zip itself. Its path uses
                // the package name where audio files use ratePath, and a null hash is sent as the
                // literal key "null".
                if (baseDataFile != null && AudioPrefs.isZipVerified(context, audioParams)) {
                    val md5 = FileMd5Utils.computeMd5(MediaDownloader.getInstance().tempFallbackFile(baseDataFile))
                    val path = "/" + context.packageName + "/" + type + "/" + language + "/" + baseDataFile.name
                    val md5Key = if (md5 != null) md5.take(16) else "null"
                    pathList.add(Pair(path, md5Key))
                    Log.d("Audio_Verify", "doVerify: add baseDataFile: $baseDataFile, $md5")
                } else {
                    Log.d("Audio_Verify", "doVerify: baseDataFile is not exist: $baseDataFile")
                }
            } else {
                Log.d("Audio_Verify", "doVerify: baseDataFileName is empty, skip verify baseDataFile")
            }

            // Returning here leaves the last-verify time unchanged, so the next call checks again.
            if (pathList.isEmpty()) {
                Log.d("Audio_Verify", "doVerify: nothing exit")
                return@launch
            }

            // 分批处理
            val maxLength = 150
            // For example, 320 pairs become batches of 150, 150 and 20.
            val partsList = pathList.chunked(maxLength)
            Log.d("Audio_Verify", "doVerify: 当前需要校验资源" + pathList.size + "个，分" + partsList.size + "批处理")
            
            AudioLog.reportEvent("audio_verify_start", pathList.toString(), true)

            // Set once the server answered a batch with code 200
            var isVerifySuccess = false

            // Verify the batches on the server, up to 3 at a time, and collect the dirty paths
            partsList.asFlow().flatMapMerge(concurrency = 3) { parts ->
                flow<List<String>> {
                    Log.d("Audio_Verify", "doVerify: 处理 ${parts.size} 个资源")
                    
                    // A null or empty result, from a non-200 reply or a failed request, gives this
                    // batch an empty dirty list and does not count as success.
                    val result = postVerifyRequest(context, if (AppConfig.isReleaseMode()) releaseUrl else debugUrl, buildPathListJson(parts))
                    Log.w("Audio_Verify", "fetchInfo: $result")
                    
                    val dirtyList = mutableListOf<String>()
                    if (result != null && result.isNotEmpty()) {
                        // A body that is not JSON becomes an empty object, so optInt yields 0 and
                        // it is reported as code error [0].
                        val responseJson = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
                        val code = responseJson.optInt("code")
                        if (code == 200) {
                            isVerifySuccess = true
                            val dataStr = responseJson.optString("data")
                            // data is read as a JSON array of objects, each keyed by a flagged
                            // path; only the first key of each object is taken.
                            if (dataStr.isNotEmpty()) {
                                val jsonDataArray = JSONArray(dataStr)
                                for (i in 0 until jsonDataArray.length()) {
                                    val dirtyJson = jsonDataArray.getJSONObject(i)
                                    val it = dirtyJson.keys() as Iterator<String>
                                    if (it.hasNext()) dirtyList.add(it.next())
                                }
                            }
                        } else {
                            ErrorReporter.getInstance().report(context, NetworkErrorException("verify json code error [$code]"))
                        }
                    }
                    
                    emit(dirtyList)
                }
            }.toList().flatten().let { list ->
                if (isVerifySuccess) {
                    // toList waits for every batch. The time is stored if at least one batch
                    // answered 200, even if others failed, and the dirty paths are deleted either
                    // way.
                    AudioPrefs.setLastVerifyTime(context, curTime, type, language)
                }
                deleteDirtyFile(context, list, isAudioMan, baseDataFile)
            }
        }
    }

    /**
     * Each entry's last "/" segment is taken as the file name. An exception inside the loop stops
     * the remaining deletions, but the retry download and the reports below still run.
     */
    private fun deleteDirtyFile(context: Context, dirtyList: List<String>, isAudioMan: Boolean, baseDataFile: File?) {
        Log.e("Audio_Verify", "deleteDirtyFile: $dirtyList")
        if (dirtyList.isEmpty()) return

        val warnList = mutableListOf<String>()
        try {
            val audioParams = AudioParams()
            audioParams.isAudioMan = isAudioMan
            audioParams.ttsType = AudioProvider.AMAZON

            for (dirty in dirtyList) {
                val pathArray = dirty.split("/")
                if (pathArray.isNotEmpty()) {
                    val fileName = pathArray[pathArray.size - 1]
                    // The base zip is matched by file name only. When its temp fallback file has
                    // content, both are deleted and the zip is marked unverified. Otherwise a
                    // forced zip download is requested.
                    if (baseDataFile != null && fileName == baseDataFile.name) {
                        baseDataFile.delete()
                        val tempFile = MediaDownloader.getInstance().tempFallbackFile(baseDataFile)
                        if (tempFile.length() > 0) {
                            tempFile.delete()
                            AudioPrefs.markUnverified(context, audioParams)
                            Log.e("Audio_Verify", "deleteDirtyFile: setAudioBaseZipNotOk")
                            ErrorReporter.getInstance().report(context, VerifyError("setAudioBaseZipNotOk [md5 not same]: $baseDataFile"))
                        } else {
                            tempFile.delete()
                            Log.e("Audio_Verify", "deleteDirtyFile: $baseDataFile not exist")
                            ErrorReporter.getInstance().report(context, VerifyError("ForceUpdateBaseZip: $baseDataFile"))

                            // For example, "base.zip" gives the name "base" for the download
                            // request.
                            val name = fileName.removeSuffix(".zip")
                            audioParams.text = name
                            ResourceDownloader.downloadZip(audioParams, null, true)
                        }
                    } else {
                        // Ordinary audio files lose both the file and its temp fallback and are
                        // queued for one batched download below.
                        warnList.add(fileName)
                        // delete
                        audioParams.text = fileName
                        val audioFile = AudioFileUtil.getAudioFile(context, audioParams, false)
                        val tempFile = MediaDownloader.getInstance().tempFallbackFile(audioFile)
                        audioFile.delete()
                        tempFile.delete()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (warnList.isNotEmpty()) {
            AudioLog.logWarn("try to download error resource again")
            val nameTips = NameTips(System.currentTimeMillis(), warnList.toList(), mutableListOf())
            // A fresh AudioParams is built because the one in the loop had its text overwritten
            // with the last file name.
            val audioParams = AudioParams()
            audioParams.isAudioMan = isAudioMan
            audioParams.ttsType = AudioProvider.AMAZON
            ResourceDownloader.downloadNameTips(audioParams, nameTips)
        }

        AudioLog.reportEventDetail("audio_verify_delete", dirtyList.toString())

        // Reported for every non-empty dirty list, in addition to the analytics event.
        ErrorReporter.getInstance().report(context, VerifyError("audio_verify_delete: $dirtyList"))
    }

    /**
     * Builds {"pathlist":[{"<path>":"<md5 prefix>"}, ...]}, with one single-key object per pair,
     * in list order.
     */
    private fun buildPathListJson(dataList: List<Pair<String, String>>): String {
        val json = JSONObject()
        json.put("pathlist", JSONArray().apply {
            for ((index, pair) in dataList.withIndex()) {
                val obj = JSONObject()
                obj.put(pair.first, pair.second)
                put(index, obj)
            }
        })
        return json.toString()
    }

    /**
     * Returns the response body only on HTTP 200, otherwise null. Non-200 codes and Exceptions go
     * to ErrorReporter, while Errors are only logged.
     */
    private fun postVerifyRequest(context: Context, url: String, jsonParam: String): String? {
        var conn: HttpURLConnection? = null
        var outputStream: OutputStream? = null
        var inputStream: InputStream? = null
        var reader: BufferedReader? = null
        var result: String? = null

        try {
            val post = URL(url)
            conn = post.openConnection() as HttpURLConnection
            conn.doOutput = true
            conn.doInput = true
            // Waits up to 20 s to connect and 30 s to read.
            conn.connectTimeout = 20000
            conn.readTimeout = 30000
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Charset", "utf-8")

            outputStream = conn.outputStream
            // Kotlin's toByteArray encodes as UTF-8, matching the Charset header.
            outputStream.write(jsonParam.toByteArray())

            // Reading responseCode completes the request and blocks until the server replies or
            // the read timeout hits.
            val responseCode = conn.responseCode
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = conn.inputStream
                reader = BufferedReader(InputStreamReader(inputStream))
                result = reader.readText()
            } else {
                ErrorReporter.getInstance().report(context, NetworkErrorException("verify server code error [$responseCode]"))
            }

        } catch (e: Exception) {
            Log.e("Audio_Verify", "fetch error $e")
            ErrorReporter.getInstance().report(context, NetworkErrorException("verify fetch error", e))
            try {
                reader?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            e.printStackTrace()
        } catch (e: Error) {
            Log.e("Audio_Verify", "fetch error $e")
            try {
                reader?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            e.printStackTrace()
        } finally {
            // flush, close and disconnect share one try, so an IOException from an earlier call
            // skips the later ones. The reader is closed in its own try.
            try {
                outputStream?.flush()
                outputStream?.close()
                inputStream?.close()
                conn?.disconnect()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return result
    }
}
