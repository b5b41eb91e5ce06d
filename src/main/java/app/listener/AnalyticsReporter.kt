package app.listener

/** Hears the downloader's events and errors (DownloadConfig.listener); nothing is reported while it is unset. */
interface AnalyticsReporter {
    fun onEvent(title: String, detail: String)

    fun onError(throwable: Throwable)
}
