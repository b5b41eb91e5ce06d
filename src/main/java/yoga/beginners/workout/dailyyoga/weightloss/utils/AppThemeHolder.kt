/*
 * Supplies the app's theme style resource through one lazily built shared instance; the context
 * passed in is never stored or read.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import yoga.beginners.workout.dailyyoga.weightloss.R

class AppThemeHolder(context: Context) {
    // 获取主题资源ID的方法
    fun getThemeResId(): Int {
        return R.style.AppTheme
    }

    companion object {
        @Volatile
        private var instance: AppThemeHolder? = null

        fun getOrCreate(context: Context): AppThemeHolder {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing first calls from each
                // building an instance.
                instance ?: AppThemeHolder(context).also { instance = it }
            }
        }
    }
}
