/*
 * Holds process-wide downloader settings: the analytics sink used by reportEvent and reportError,
 * the debug flag that gates logging, and URL-prefix rules for verification.
 */
package app.download3

import app.listener.AnalyticsReporter

/**
 * 下载器全局配置。
 */
object DownloadConfig {
    @JvmStatic
    var listener: AnalyticsReporter? = null
    var currentUrl: String = ""
    @JvmStatic
    var debug: Boolean = false

    private val verifyUrls: MutableSet<String> = LinkedHashSet()
    @JvmStatic
    var verified = false
        private set
    /**
     * Nothing here assigns skipVerify, so needsVerify returns true for every URL and the prefix
     * list is never consulted.
     */
    private var skipVerify = true

    fun addVerifyUrls(urls: Set<String>) {
        if (urls.isNotEmpty()) {
            verifyUrls.addAll(urls)
        }
    }

    fun needsVerify(url: String): Boolean {
        return skipVerify || matchesVerifyUrl(url)
    }

    fun checkNotEmpty(str: String) {
        if (str.isEmpty()) {
            throw RuntimeException("can not be null")
        }
    }

    /**
     * Does a case-sensitive prefix match; calling it before addVerifyUrls has added anything
     * throws.
     */
    private fun matchesVerifyUrl(url: String): Boolean {
        if (verifyUrls.isEmpty()) {
            throw RuntimeException("must setNeedVerifyUrls")
        }
        for (pattern in verifyUrls) {
            if (url.startsWith(pattern, false)) {
                return true
            }
        }
        return false
    }
}
