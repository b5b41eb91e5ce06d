/*
 * Adapts logging and analytics: log calls do nothing unless DownloadConfig.debug is set, and
 * events and errors go to DownloadConfig.listener when one is set.
 */
package app.download3

import logging.Logger

/**
 * 下载日志与埋点适配层。
 */
fun logDebug(message: String) {
    if (DownloadConfig.debug) {
        Logger.tag("WorkoutDownloader").debug(message)
    }
}

fun logInfo(message: String) {
    if (DownloadConfig.debug) {
        Logger.tag("WorkoutDownloader").info(message)
    }
}

fun logError(message: String, throwable: Throwable? = null) {
    if (DownloadConfig.debug) {
        Logger.tag("WorkoutDownloader").error(message, throwable)
    }
}

fun reportError(throwable: Throwable?) {
    if (throwable == null) return
    DownloadConfig.listener?.onError(throwable)
}

fun reportEvent(title: String, detail: String, priority: Float = 1f) {
    // 权重低于 1 的事件按 10% 或 1% 抽样上报
    if (priority < 1f) {
        // The 0.1f audio weight widens to about 0.1000000015, so it passes the >= 0.1 test and is
        // sampled at 10%; lower weights drop to 1%.
        val sample = if (priority >= 0.1) 0.1 else 0.01
        if (Math.random() < sample) {
            DownloadConfig.listener?.onEvent(
                title + if (sample == 0.1) "_s10" else "_s100",
                detail
            )
        }
    } else {
        DownloadConfig.listener?.onEvent(title, detail)
    }
}
