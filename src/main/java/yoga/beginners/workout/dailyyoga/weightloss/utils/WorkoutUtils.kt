/*
 * Gathers helpers for time formatting under a temporary US locale, day comparison in the device
 * time zone, snackbars, launching the workout intro screen, resetting saved progress, deleting
 * preference files, the rating dialog and the voice download. Every launch helper ends in
 * LWActionIntroActivity.launcher.startWithExtras with a WorkoutListData and a selected index.
 * resetProgressData resets progress in AppPrefs, TimestampPrefs, ProgressPref and the AppState
 * cache, in that order.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.EventLogger
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import app.common.StringDecoder
import java.io.File
import java.text.DecimalFormat
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import listener.RateListener
import display.ScreenUtils
import app.settings.AppPrefs
import app.settings.IntPreference
import app.settings.WorkoutProgressUtils
import app.state.AppState
import app.state.SettingsHelper
import app.state.TdWorkoutReporter
import app.audio2.AudioPrefs
import app.listener.ShareListener
import audio.AudioParams
import download.ResourceDownloader
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroActivity

object WorkoutUtils {

    /**
     * showNoticeDialog itself calls only onDismiss on this listener; it also hands the listener to
     * FeedbackDialog when feedback is requested.
     */
    interface DialogListener {
        fun onAbort()
        fun onAccepted()
        fun onDismiss()
    }


    /**
     * DecimalFormat reads the default locale's symbols when it is constructed, so US is set before
     * the formatters are built and the original locale is restored afterwards. Hours appear only
     * from 3600 seconds up: 3725 yields hours 1, minutes 125 / 60 = 2 and seconds 5, while 125
     * yields only minutes 2 and seconds 5.
     */
    @JvmStatic
    fun formatDuration(seconds: Int): String {
        val originalLocale: Locale = Locale.getDefault()
        Locale.setDefault(Locale.US)

        // 格式化时分秒
        val hoursFormatter = DecimalFormat(StringDecoder.decode("", ""))
        val formattedHours = hoursFormatter.format(seconds / 3600L)

        val minutesFormatter = DecimalFormat(StringDecoder.decode("", ""))
        val formattedMinutes = minutesFormatter.format(seconds % 3600 / 60L)

        val secondsFormatter = DecimalFormat(StringDecoder.decode("", ""))
        val formattedSeconds = secondsFormatter.format(seconds % 60L)

        Locale.setDefault(originalLocale)

        // 返回格式化后的时间字符串
        return if (seconds >= 3600) {
            "$formattedHours:$formattedMinutes:$formattedSeconds"
        } else {
            "$formattedMinutes:$formattedSeconds"
        }
    }


    /**
     * Makes a new Random on each call; the result lies in 0 until max, and nextInt throws
     * IllegalArgumentException when max is zero or negative.
     */
    @JvmStatic
    fun randomInt(max: Int): Int {
        val random = Random()
        return random.nextInt(max)
    }

    // Check if the two timestamps are on the same day (TimeZone specific)
    @JvmStatic
    fun isSameDay(dateMillis1: Long, dateMillis2: Long): Boolean {
        // The 24-hour bound is checked first; timestamps within it still count as different days
        // when their local day numbers differ, so 23:00 and 01:00 on the next local day give
        // false.
        val timeDifference = dateMillis1 - dateMillis2
        return timeDifference < 24 * 60 * 60 * 1000L && timeDifference > -24 * 60 * 60 * 1000L &&
                toLocalDayNumber(dateMillis1) == toLocalDayNumber(dateMillis2)
    }

    /**
     * Adds the zone offset in effect at that instant, daylight saving included, then
     * integer-divides by a day's milliseconds; with a +8 hour offset, millis 0 becomes 28,800,000,
     * which is day 0.
     */
    private fun toLocalDayNumber(dateMillis: Long): Long {
        val offset = TimeZone.getDefault().getOffset(dateMillis)
        return (dateMillis + offset.toLong()) / (24 * 60 * 60 * 1000)
    }

    /**
     * Null or empty content clears the view instead of showing text; a null view is ignored.
     */
    @JvmStatic
    fun setTextOrEmpty(textView: TextView?, content: String?) {
        if (textView == null) return
        if (TextUtils.isEmpty(content)) {
            textView.text = ""
        } else {
            textView.text = content
        }
    }

    /**
     * message must be non-null, or the !! throws. If the text view is missing or has the wrong
     * type, the stack trace is printed and the snackbar still shows, without the icon.
     */
    @JvmStatic
    fun showErrorSnackbar(view: View, message: String?, length: Int) {
        val snackbar: Snackbar = Snackbar.make(view, message!!, length)

        try {
            val snackbarContentLayout: View = snackbar.view
            val textView: TextView =
                snackbarContentLayout.findViewById<View>(R.id.snackbar_text) as TextView

            val pad: Int = ScreenUtils.dpToPx(view.getContext(), 12f)

            textView.setCompoundDrawablePadding(pad)
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_loading_failed,
                0,
                0,
                0
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        snackbar.show()
    }

    /**
     * An out-of-range index is caught and gives false without launching; once data is found, from
     * must be non-null because of the !!.
     */
    @JvmStatic
    fun startWorkoutIntro(
        from: Activity?, index: Int, workoutListData: WorkoutListData,
        vipType: Int,
        source: String, fromPageClickItem: String? = null,
        requestCode: Int
    ): Boolean {
        var data: WorkoutData? = null
        try {
            data = workoutListData.workoutDataList[index]
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        if (data == null) {
            return false
        }
        LWActionIntroActivity.launcher.startWithExtras(
            activity = from!!,
            defaultSelectIndex = index,
            data = workoutListData,
            videoType = vipType,
            fromPageType = source,
            fromPageClickItem = fromPageClickItem,
            requestCode = requestCode,
        )
        return true
    }

    /**
     * The null checks run first, so startWorkoutIntro's !! cannot fail here; the workout is
     * wrapped in a one-item list at index 0.
     */
    @JvmStatic
    fun startSingleWorkout(
        from: Activity?,
        data: WorkoutData?,
        vipType: Int,
        source: String,
        requestCode: Int,
        fromPageClickItem: String? = null
    ): Boolean {
        if (data == null || from == null) {
            return false
        }

        val dataListVo = WorkoutListData()
        dataListVo.workoutDataList.add(data)

        return startWorkoutIntro(
            from, 0, dataListVo,
            vipType,
            source,
            fromPageClickItem,
            requestCode
        )
    }

    /**
     * Builds the same one-item list but calls the launcher directly, skipping the index lookup;
     * requestCode comes last here.
     */
    @JvmStatic
    fun launchWorkoutIntro(
        activity: Activity?, data: WorkoutData?,
        videoType: Int, source: String,
        fromPageClickItem: String? = null,
        requestCode: Int
    ): Boolean {
        if (data == null || activity == null) {
            return false
        }

        val dataListVo = WorkoutListData()
        dataListVo.workoutDataList.add(data)

        LWActionIntroActivity.launcher.startWithExtras(
            activity = activity, defaultSelectIndex = 0, data = dataListVo,
            videoType = videoType, fromPageType = source,
            fromPageClickItem = fromPageClickItem, requestCode = requestCode
        )
        return true
    }

    /**
     * This overload passes no fromPageClickItem and goes through startSingleWorkout; the
     * six-argument overload and openWorkout go straight to launchWorkoutIntro.
     */
    @JvmStatic
    fun startWorkout(from: Activity?, data: WorkoutData?, vipType: Int, source: String, requestCode: Int): Boolean =
        startSingleWorkout(from, data, vipType, source, requestCode)

    @JvmStatic
    fun startWorkout(activity: Activity?, data: WorkoutData?, videoType: Int, source: String, fromPageClickItem: String?, requestCode: Int): Boolean =
        launchWorkoutIntro(activity, data, videoType, source, fromPageClickItem, requestCode)

    @JvmStatic
    fun openWorkout(activity: Activity?, data: WorkoutData?, videoType: Int, source: String, fromPageClickItem: String?, requestCode: Int): Boolean =
        launchWorkoutIntro(activity, data, videoType, source, fromPageClickItem, requestCode)

    @JvmStatic
    fun randomIndex(max: Int): Int = randomInt(max)

    fun formatMinutesSeconds(seconds: Int): String {
        val originalLocale: Locale = Locale.getDefault()
        Locale.setDefault(Locale.US)

        // 格式化分钟
        val minutesFormatter = DecimalFormat(StringDecoder.decode("", ""))
        val formattedMinutes = minutesFormatter.format(seconds / 60L)

        // 格式化秒钟
        val secondsFormatter = DecimalFormat(StringDecoder.decode("", ""))
        val formattedSeconds = secondsFormatter.format(seconds % 60L)


        // 恢复原始的Locale设置
        Locale.setDefault(originalLocale)

        // 返回格式化后的分钟和秒钟
        return "$formattedMinutes:$formattedSeconds"
    }

    /**
     * Both values are read before the reset and the report run, and written back afterwards, so
     * they leave the reset as they entered it.
     */
    fun resetPreservingSettings(context: Context?) {
        val isNotFirstDay: Boolean = AppPrefs.isSubOptimized(context)
        val storedFlag: Boolean =
            AppPrefs.getBoolean(
                context,
                StringDecoder.decode("", ""),
                false
            )
        resetProgressData(context)
        TdWorkoutReporter.report(context)
        AppPrefs.setSubOptimized(context, isNotFirstDay)
        AppPrefs.setBoolean(
            context,
            StringDecoder.decode("", ""),
            storedFlag
        )
    }

    fun resetProgressData(context: Context?) {
        // Only the three keys built from (0, 0), (0, 1) and (0, 2) are zeroed in AppPrefs; other
        // keys keep their values.
        val key0 = WorkoutProgressUtils.buildKey(0, 0)
        val key1 = WorkoutProgressUtils.buildKey(0, 1)
        val key2 = WorkoutProgressUtils.buildKey(0, 2)
        AppPrefs.editPrefs(
            context,
            { editor ->
                editor.putInt(key0, 0)
                editor.putInt(key1, 0)
                editor.putInt(key2, 0)
            },
            true
        )

        // The same three keys are stamped with the current time in TimestampPrefs, each from its
        // own currentTimeMillis call, so the stamps can differ by a few milliseconds.
        val prefs = TimestampPrefs.sharedPreferences
        prefs.edit()
            .putLong(key0, System.currentTimeMillis())
            .putLong(key1, System.currentTimeMillis())
            .putLong(key2, System.currentTimeMillis())
            .apply()

        // Every ProgressPref entry gets progress 0 and one shared modifyTime; the list is then
        // assigned back inside a bulk edit, which is cancelled and the exception rethrown if the
        // assignment fails.
        val list = ProgressPref.progressList
        val modifyTime = System.currentTimeMillis()
        for (vo in list) {
            vo.progress = 0
            vo.modifyTime = modifyTime
        }
        ProgressPref.beginBulkEdit()
        try {
            ProgressPref.progressList = list
        } catch (ex: Exception) {
            ProgressPref.cancelBulkEdit()
            throw ex
        }
        ProgressPref.commitBulkEdit()

        // The in-memory progressByKey cache is emptied only after the stored values are reset;
        // getProgressMap is then called and its result discarded.
        AppState.getInstance().progressByKey.clear()
        WorkoutProgressUtils.getProgressMap(context)
    }

    /**
     * Deletes every file in the package's shared_prefs directory whose name ends with a decoded
     * suffix. A missing directory returns quietly, a failed delete is ignored, and exceptions are
     * printed and swallowed.
     */
    fun deleteSharedPrefsFiles(context: Context) {
        try {
            val suffix: String = StringDecoder.decode("", "")
            val directoryPath =
                "/data/data/" + context.packageName + "/shared_prefs"
            val sharedPrefsDir = File(directoryPath)

            if (!sharedPrefsDir.isDirectory || !sharedPrefsDir.exists()) {
                return
            }

            val files = sharedPrefsDir.listFiles { dir, name ->
                name!!.endsWith(suffix)
            }

            files?.forEach { file ->
                if (file.name.endsWith(suffix)) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false without showing anything when SettingsHelper.isTtsEnabled is false, otherwise
     * whatever showConsentDialog returns. A rating and a feedback request both store 10 through
     * IntPreference; the feedback request also opens FeedbackDialog with listener.
     */
    fun showNoticeDialog(activity: AppCompatActivity, listener: DialogListener?): Boolean {
        if (!SettingsHelper.isTtsEnabled(activity)) {
            return false
        }
        val rateText: IntPreference = IntPreference(activity)
      return  ConsentDialogHelper().showConsentDialog(activity,
            object : RateListener {
                override fun onRateError(throwable: Throwable?) {}

                override fun onShown() {}

                override fun onRatingSelected(rate: Int) {
                    EventLogger.logEvent(
                        activity,
                        StringDecoder.decode("", ""),
                        ""
                    )
                    EventLogger.logEvent(
                        activity,
                        StringDecoder.decode("", ""),
                        ""
                    )
                    EventLogger.logEventWithExtra(
                        activity,
                        StringDecoder.decode("", ""),
                        "",
                        ""
                    )
                    rateText.setStoredInt(10)
                }

                override fun onFeedbackRequested(i: Int) {
                    rateText.setStoredInt(10)
                    FeedbackDialog.showFeedbackDialogWithCallback(activity, listener)
                    EventLogger.logEvent(
                        activity,
                        StringDecoder.decode("", ""),
                        ""
                    )
                    EventLogger.logEvent(
                        activity,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )
                }

                override fun onDismissed() {
                    if (listener != null) {
                        listener.onDismiss()
                    }
                }

                // Logs str as the event name, with str2 and str3 joined by a slash as the value; a
                // null part appears as "null" in that text.
                override fun onStoreOpened(str: String?, str2: String?, str3: String?) {
                    EventLogger.logEvent(
                        activity,
                        str,
                        str2 + "/" + str3
                    )
                }
            }
        )
    }

    // The workout voice files that the start-up fetches.

    /**
     * Fetches the default voice's base voice group (named as the main screen's voice check names it)
     * unless it is on the device and verified already; [listener] hears how the download went.
     */
    @JvmStatic
    fun downloadAudioFiles(context: Context, listener: ShareListener?) {
        val params = AudioParams()
        params.text = "base_voice_data_tts2_v2"
        if (AudioPrefs.isZipVerified(context, params)) return
        ResourceDownloader.downloadZip(params, listener, false)
    }
}
