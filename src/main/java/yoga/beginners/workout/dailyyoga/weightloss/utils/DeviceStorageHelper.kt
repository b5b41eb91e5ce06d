/*
 * Reads device storage and memory figures for the data partition and the app process. The storage
 * methods return raw byte counts from StatFs. getMemoryInfo joins formatted heap and system memory
 * values into one string.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import app.common.StringDecoder

object DeviceStorageHelper {
    fun getAvailableStorage(): Long {
        val statFs = StatFs(Environment.getDataDirectory().getPath())
        // Both factors are widened to Long before multiplying, so large partitions cannot overflow
        // Int: 4096-byte blocks × 1,000,000 blocks = 4,096,000,000, which exceeds Int.MAX_VALUE.
        return statFs.blockSize.toLong() * statFs.availableBlocks.toLong()
    }

    fun getTotalStorage(): Long {
        val statFs = StatFs(Environment.getDataDirectory().getPath())
        return statFs.blockSize.toLong() * statFs.blockCount.toLong()
    }

    fun getMemoryInfo(context: Context): String {
        return StringBuilder().apply {
            val formatSize: String = formatSize(context, Runtime.getRuntime().maxMemory())
            val formatSize2: String = formatSize(context, Runtime.getRuntime().totalMemory())
            val formatSize3: String = formatSize(context, Runtime.getRuntime().freeMemory())
            // Values are appended back to back with no separators or labels, in the order max,
            // total, free.
            append(formatSize).append(formatSize2).append(formatSize3)

            val systemService = context.getSystemService(StringDecoder.decode("", "")) as ActivityManager?
            val memoryInfo = ActivityManager.MemoryInfo()
            // If the service lookup yields null, memoryInfo keeps its default field values, and
            // those are formatted and appended.
            systemService?.getMemoryInfo(memoryInfo)
            val formatSize4: String = formatSize(context, memoryInfo.totalMem)
            val formatSize5: String = formatSize(context, memoryInfo.availMem)
            val lowMemory: Boolean = memoryInfo.lowMemory
            append(formatSize4).append(formatSize5).append(lowMemory)
        }.toString()
    }

    /**
     * Formatter.formatFileSize turns bytes into a short, localized unit string.
     */
    fun formatSize(context: Context, size: Long): String {
        return Formatter.formatFileSize(context, size)
    }
}
