/*
 * Returns the free space on the data partition in megabytes; for example, 1,572,864 available
 * bytes give 1.5f. Any `Exception` or `Error` gives 0f.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.os.Environment
import android.os.StatFs

object StorageInfo {
    fun getFreeStorageMb(): Float {
        return try {
            val statFs = StatFs(Environment.getDataDirectory().path)
            statFs.availableBytes.toFloat() / 1024f / 1024f
        } catch (e: Exception) {
            e.printStackTrace()
            0f
        } catch (e: Error) {
            e.printStackTrace()
            0f
        }
    }
}
