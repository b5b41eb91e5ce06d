/*
 * Sends one text message as JSON to the URL held in DownloadConfig.currentUrl. submitFeedback
 * reads and checks that URL, buildVerifyJson wraps the message with the app package and version
 * code, and postData writes it with a blocking HttpURLConnection POST on the calling thread.
 * Success needs both HTTP 200 and a body whose code field is 200; any other outcome, including a
 * thrown exception or error, is logged and yields null.
 */
package checksum

import analytics.AppContextHolder
import android.content.pm.PackageInfo
import app.download3.DownloadConfig
import app.download3.logDebug
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Feedback reporting module.
 * Posts feedback data to server.
 */
object FeedbackPoster {

    /**
     * Submit feedback payload to the configured server endpoint.
     */
    fun submitFeedback(msg: String) {
        val url = DownloadConfig.currentUrl
        DownloadConfig.checkNotEmpty(url)
        // For msg "abc" the body holds pathlist [{verifyInfo: "abc"}] plus pkg and version.
        val requestBody = buildVerifyJson(msg)
        // The "success" or null result of postData is not used, so submitFeedback returns nothing
        // either way.
        postData(url, requestBody)
    }

    private fun buildVerifyJson(verifyInfo: String): String {
        val dataJson = JSONObject()
        val jsArr = JSONArray()
        val jsOne = JSONObject()
        jsOne.put("verifyInfo", verifyInfo)
        jsArr.put(0, jsOne)
        dataJson.put("pathlist", jsArr)
        // If reading the context or package fails, pkg and version are left out but the pathlist
        // entry is still sent.
        try {
            dataJson.put("pkg", AppContextHolder.getContext().packageName)
            dataJson.put("version", getVersionCode())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return dataJson.toString()
    }

    private fun postData(urlPath: String, data: String): String? {
        logDebug("post data: $data")
        var ous: OutputStream? = null
        var reader: BufferedReader? = null
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        try {
            val url = URL(urlPath)
            connection = url.openConnection() as HttpURLConnection
            connection.setDoOutput(true)
            connection.setDoInput(true)
            // Connecting gives up after 20 s and reading after 30 s; either timeout is caught
            // below and gives null.
            connection.setConnectTimeout(20000)
            connection.setReadTimeout(30000)

            // 设置请求方式为POST
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Charset", "utf-8")
            ous = connection.outputStream
            // toByteArray encodes as UTF-8, matching the Charset header.
            ous.write(data.toByteArray())
            val resp = connection.responseCode
            if (HttpURLConnection.HTTP_OK == resp) {
                inputStream = connection.inputStream
                reader = BufferedReader(InputStreamReader(inputStream))

                // 读取返回的内容
                val postRespText = reader.readText()
                val ret = JSONObject(postRespText)
                // optInt yields 0 when code is missing or not a number, so such a reply fails even
                // with HTTP 200.
                val result = ret.optInt("code")
                if (result == HttpURLConnection.HTTP_OK) {
                    logDebug("feed back post success")
                    return "success"
                }
            }
            logDebug("feed back post error $resp")
        } catch (e: Exception) {
            try {
                reader?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            e.printStackTrace()
        } catch (e: Error) {
            try {
                reader?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            e.printStackTrace()
        } finally {
            try {
                ous?.flush()
                ous?.close()
                inputStream?.close()
                connection?.disconnect()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            // The reader is closed in its own try, so an IOException from the closes above does
            // not skip it.
            try {
                reader?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return null
    }

    private fun getVersionCode(
        packageName: String = AppContextHolder.getContext().packageName,
        flags: Int = 0
    ): Int {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = AppContextHolder
                .getContext()
                .packageManager
                .getPackageInfo(packageName, flags)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Gives -1 when the package lookup throws, and the body then carries version -1.
        return packageInfo?.versionCode ?: -1
    }
}
