/*
 * Independent extension helpers on Context and related types. They cover dp-to-pixel conversion
 * and screen size by orientation, finding the current process name, receiver registration across
 * API levels, and package version lookups. They also blend status-bar colours, switch the resource
 * locale and map an AppLocale language to a flag drawable. isMainProcess builds on
 * getCurrentProcessName, and both version getters build on getPackageInfoOrNull.
 */
@file:JvmName("AppContextUtils")

package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.LocaleList
import android.os.Process
import android.util.DisplayMetrics
import android.view.WindowManager
import locale.AppLocale
import yoga.beginners.workout.dailyyoga.weightloss.R
import java.util.Locale

/**
 * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
fun Context.dpToPx(dp: Float): Int = (dp * getScreenMetrics().density + 0.5f).toInt()

fun Context.getScreenMetrics(): DisplayMetrics = resources.displayMetrics

/**
 * Any orientation other than portrait, including undefined, takes the heightPixels branch.
 */
fun Context.getScreenWidth(): Int {
    val orientation = resources.configuration.orientation
    val size = if (Configuration.ORIENTATION_PORTRAIT == orientation) {
        resources.displayMetrics.widthPixels // 竖屏
    } else {
        resources.displayMetrics.heightPixels // 横屏
    }
    return size
}

/**
 * Mirrors getScreenWidth and takes widthPixels for any orientation other than portrait.
 */
fun Context.getScreenHeight(): Int {
    val orientation = resources.configuration.orientation
    val size = if (Configuration.ORIENTATION_PORTRAIT == orientation) {
        resources.displayMetrics.heightPixels // 竖屏
    } else {
        resources.displayMetrics.widthPixels // 横屏
    }
    return size
}

/**
 * Looks for the running process whose pid equals this one; falls back to PidFileReader and returns
 * "" if that yields null.
 */
fun Context.getCurrentProcessName(): String {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
    val runningApps = manager?.runningAppProcesses
    // A missing ActivityManager or an empty process list goes straight to the file fallback.
    if (runningApps != null && isCollectionNotEmpty(runningApps)) {
        for (runningApp in runningApps) {
            if (runningApp != null && runningApp.pid == Process.myPid()) {
                return runningApp.processName
            }
        }
    }

    return PidFileReader.readPidFile() ?: ""
}

fun <T> isCollectionEmpty(collection: Collection<T>?): Boolean =
    collection == null || collection.isEmpty()

fun <T> isCollectionNotEmpty(collection: Collection<T>?): Boolean = !isCollectionEmpty(collection)

/** 判断map是否为空。 */
fun <K, V> isMapEmpty(map: Map<K, V>?): Boolean = map == null || map.isEmpty()

/**
 * The main process is named after the package, so a secondary process such as "pkg:remote" gives
 * false.
 */
fun Context.isMainProcess(): Boolean {
    val currentProcessName = getCurrentProcessName()
    return currentProcessName == null || currentProcessName == packageName
}

fun Context.registerReceiverCompat(receiver: BroadcastReceiver?, filter: IntentFilter, flags: Int = Context.RECEIVER_NOT_EXPORTED) {
    // From Android 13 the flags are passed, defaulting to not exported; older versions register
    // without them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(receiver, filter, flags) // 兼容Android 13
    } else {
        registerReceiver(receiver, filter)
    }
}

fun Context.getPackageInfoOrNull(
    packageName: String = this.packageName,
    flags: Int = 0,
): PackageInfo? {
    // Uses the application context's package manager when there is one, otherwise this context's.
    val appPackageManager = (applicationContext ?: this).packageManager
    // Only NameNotFoundException becomes null; any other exception reaches the caller.
    return try {
        @Suppress("DEPRECATION")
        appPackageManager.getPackageInfo(packageName, flags)
    } catch (e: PackageManager.NameNotFoundException) {
        // 忽略PackageManager.NameNotFoundException
        null
    }
}

fun Context.getVersionName(packageName: String = this.packageName): String? = getPackageInfoOrNull(packageName)?.versionName

/**
 * Returns defaultValue, -1 unless given, when the package is not found.
 */
fun Context.getVersionCode(packageName: String = this.packageName, defaultValue: Int = -1): Int {
    val packageInfo = getPackageInfoOrNull(packageName)
    @Suppress("DEPRECATION")
    return packageInfo?.versionCode ?: defaultValue
}

/**
 * 把`color`和`alpha`融合起来变成一个color。
 */
private fun blendWithAlpha(color: Int, alpha: Int): Int {
    if (alpha == 0) return color
    val opaqueFactor = 1 - alpha / 255f
    // 计算红色、绿色和蓝色分量，加上0.5用于四舍五入
    val red = (Color.red(color) * opaqueFactor + 0.5).toInt()
    val green = (Color.green(color) * opaqueFactor + 0.5).toInt()
    val blue = (Color.blue(color) * opaqueFactor + 0.5).toInt()
    // 创建最终的颜色
    return Color.argb(255, red, green, blue) // 设置透明度为完全不透明
}

/**
 * 改变状态栏颜色。
 * @param blendAlpha 把`color`上的透明和这个`blendAlpha`融合才是原本期望的那个`color`，参考[blendWithAlpha]
 */
fun Activity?.applyStatusBarColor(color: Int, blendAlpha: Int) {
    this ?: return
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.statusBarColor = blendWithAlpha(color, blendAlpha)
}

/**
 * Does nothing when the locale is already current; otherwise it updates configuration and display
 * resources.
 */
fun Resources.setAppLocale(newLocale: Locale) {
    val configuration: Configuration = this.configuration
    val old = configuration.locale
    if (newLocale != old) {
        configuration.setLocale(newLocale)
        val localeList = LocaleList(newLocale)
        // Changes the default locale list for the whole process, not only for these resources.
        LocaleList.setDefault(localeList)
        configuration.setLocales(localeList)
        updateConfiguration(configuration, displayMetrics)
    }
}

/**
 * Both Chinese variants map to one drawable, and any unlisted language falls back to that same
 * drawable.
 */
fun AppLocale.getFlag(): Int =
    when (language) {
        "en"     -> R.drawable.language_en
        "ja"     -> R.drawable.language_ja
        "ko"     -> R.drawable.language_ko
        "zh-rCN", "zh-rTW" -> R.drawable.language_zh
        "fr"     -> R.drawable.language_fr
        "it"     -> R.drawable.language_it
        "de"     -> R.drawable.language_de
        "es"     -> R.drawable.language_es
        "tr"     -> R.drawable.language_tr
        "in"     -> R.drawable.language_in
        "ru"     -> R.drawable.language_ru
        "ar"     -> R.drawable.language_ar
        "pt"     -> R.drawable.language_pt
        "pl"     -> R.drawable.language_pl
        "uk"     -> R.drawable.language_uk
        "fa"     -> R.drawable.language_fa
        else     -> R.drawable.language_zh
    }
