package download

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil

object DownloadUtils {

    /**
     * Whether the task's file is whole: present and not empty, and as long as the download's total
     * length where okdownload still knows it.
     */
    fun checkIntegrity(task: DownloadTask): Boolean {
        val file = task.file ?: return false
        if (!file.exists() || file.length() == 0L) {
            return false
        }
        val info = StatusUtil.getCurrentInfo(task) ?: return true
        return info.totalLength <= 0 || info.totalLength == file.length()
    }
}
