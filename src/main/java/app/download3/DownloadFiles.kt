/*
 * Gives downloaders temp-file names in the target's own directory and the locale tag attached to
 * analytics events.
 */
package app.download3

import locale.LocaleHelper
import java.io.File

/**
 * 文件命名与语种参数封装。
 */
abstract class DownloadFiles {
    fun tempBackupFile(downloadFile: File): File {
        return File(downloadFile.parentFile.absolutePath, "tempbu_" + downloadFile.name)
    }

    fun tempFallbackFile(downloadFile: File): File {
        return File(downloadFile.parentFile.absolutePath, "tempfb_" + downloadFile.name)
    }

    fun getLanguageTag(): String {
        // Chinese locales keep the country, such as zh_CN versus zh_TW; others send only the
        // language, such as en.
        return if (LocaleHelper.getLocale().language == "zh") {
            LocaleHelper.getLocale().language + "_" + LocaleHelper.getLocale().country
        } else {
            LocaleHelper.getLocale().language
        }
    }

    companion object
}
