package app.download4

import com.liulishuo.okdownload.DownloadTask

/**
 * 各ダウンロードタスクの結果を表すデータクラス
 * @param success タスクの成功状態 (true: 成功, false: 失敗)
 * @param downloadTask ダウンロードタスク
 * @param exception 例外
 */
data class DownloadResult(
    val success: Boolean,
    val downloadTask: DownloadTask? = null,
    val exception: Exception? = null
)
