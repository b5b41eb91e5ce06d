/*
 * Schedules, cancels and formats daily reminder alarms from the reminder list held in
 * ReminderPref. rescheduleAll is the main path: cancelAlarms clears ids 2048 plus index for each
 * stored item, scheduleAllReminders works out today's or tomorrow's trigger for each selected
 * item, and scheduleDailyUpdate adds two update alarms in the 11 and 23 o'clock hours. Every one
 * of these goes through scheduleAlarm. It acts only when the time is not past and isReminderReady
 * holds, then sets an exact alarm, a JobScheduler job, or both, depending on AppState flags.
 * Static helpers check and request the permissions isReminderReady needs, and the formatting
 * helpers build the short time summary of saved reminders.
 */
package app.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.settings.AppPrefs;

import app.settings.DateUtils;

import app.state.AppState;

import app.music2.ErrorReporter;

import logging.Logger;

import org.json.JSONArray;

import yoga.beginners.workout.dailyyoga.weightloss.service.ReminderJobService;
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings2;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderItemComparator;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderPref;
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.Receiver;
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.ReminderItem;

public class ReminderUtils {
    private static ReminderUtils instance;

    private ReminderUtils() {
    }

    /**
     * Lazily creates one shared instance. Synchronized so two threads cannot both see null and
     * create separate instances.
     */
    public static synchronized ReminderUtils getInstance() {
        if (instance == null) {
            instance = new ReminderUtils();
        }
        return instance;
    }

    /**
     * Reminders count as ready only when exact alarms may be scheduled and notifications are
     * enabled. scheduleAlarm does nothing unless this holds.
     */
    public static boolean isReminderReady(Context context) {
        if (context == null) {
            return false;
        }
        return canScheduleAlarms(context) && areNotificationsEnabled(context);
    }

    /**
     * Cancels before clearing, because cancelAlarms reads the stored list to know how many ids to
     * cancel. Clearing first would leave every alarm in place.
     */
    public void cancelAndClear(Context context) {
        cancelAlarms(context);
        ReminderPref.INSTANCE.setReminderItems(Collections.emptyList());
    }

    public static boolean canScheduleAlarms(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Below Android 12 no exact-alarm permission exists, so this returns true. An
            // exception while asking counts as not allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager != null) {
                return alarmManager.canScheduleExactAlarms();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        if (context == null) {
            return;
        }
        // Tries the app's notification settings first. The package and uid extras are added for
        // older settings screens. If that fails, it falls back to the app details screen.
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("jumpToNotificationSetting Error " + e.toString());
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.log("jumpToNotificationSetting Error Second" + e.toString());
            }
        }
    }

    public static void requestExactAlarmPermission(Context context) {
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String packageName = "yoga.beginners.workout.dailyyoga.weightloss";
            Uri uri = Uri.parse("package:" + packageName);
            context.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri));
        }
    }

    /**
     * Fixes one thing per call, exact alarms first. On Android 13+ the runtime notification prompt
     * is shown only while the stored flag is unset; the flag is set before the request, so later
     * calls open the settings screen instead.
     */
    public static void ensureReminderPermissions(Activity activity) {
        if (!canScheduleAlarms(activity)) {
            requestExactAlarmPermission(activity);
        } else if (!areNotificationsEnabled(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !AppPrefs.hasNotificationPermission(activity)) {
                AppPrefs.setNotificationPermission(activity, true);
                activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 100);
            } else {
                openNotificationSettings(activity);
            }
        }
    }

    /**
     * Converts a 24-hour time into a 12-hour string. For example, 15:05 becomes 3:05 with the PM
     * label, and 12:30 stays 12:30 with the PM label. For Chinese the label goes before the time;
     * for other languages it goes after.
     */
    private String formatTime(Context context, int hour, int minute) {
        boolean isNight = false;
        if (hour >= 12) {
            isNight = true;
            if (hour != 12) {
                hour -= 12;
            }
        }
        StringBuilder timeString = new StringBuilder();
        timeString.append(String.format(getLocale(context), "%d", hour));
        timeString.append(":");
        timeString.append(String.format(getLocale(context), "%02d", minute));
        if (isChinese(context)) {
            timeString.insert(0, " ");
            timeString.insert(0, getAmPmLabel(context, isNight));
        } else {
            timeString.append(" ");
            timeString.append(getAmPmLabel(context, isNight));
        }
        return timeString.toString();
    }

    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(new String[]{
                    "android.permission.POST_NOTIFICATIONS"
            }, 100);
        }
    }

    /**
     * Failures are sent to ErrorReporter with the job id, so a missing scheduler does not stop the
     * cancel loop in cancelAlarms.
     */
    public static void cancelJob(Context context, int jobId) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(jobId);
        } catch (Exception e) {
            ErrorReporter.INSTANCE.log(e, "ReminderUtils clearJob:" + jobId);
        }
    }

    private void scheduleDailyUpdate(Context context, long currentTimeStamp, long localTimeMillis) {
        // Negating 11 or 23 gives ids that cannot collide with the reminder ids, which start at
        // 2048.
        int id = (int) -currentTimeStamp; // -11 or -23: each daily update has its own alarm and job
        Calendar now = Calendar.getInstance();
        // The trigger is a random minute in the given hour: today if that is still ahead,
        // otherwise tomorrow. For example, at 14:00 the 11 o'clock update moves to tomorrow, and
        // at 09:00 it stays today. Any other value is used as the trigger time unchanged.
        if (currentTimeStamp == 11) {
            int minute = DateUtils.randomInt(60);
            // When the current hour already is the target hour, nothing is scheduled on this call.
            if (now.get(Calendar.HOUR_OF_DAY) == 11) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 11);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            currentTimeStamp = calendar.getTimeInMillis();
            if (currentTimeStamp >= (localTimeMillis = System.currentTimeMillis()) && now.get(Calendar.HOUR_OF_DAY) != 11) {
                // 大于当前时间 当前小时不是11
            } else {
                // 小于当前时间 或者当前小时为11 时，顺延到明天
                currentTimeStamp += 24 * 60 * 60 * 1000;
            }
        } else if (currentTimeStamp == 23) {
            int minute = DateUtils.randomInt(60);
            if (now.get(Calendar.HOUR_OF_DAY) == 23) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            currentTimeStamp = calendar.getTimeInMillis();
            if (currentTimeStamp >= localTimeMillis && now.get(Calendar.HOUR_OF_DAY) != 23) {
                // 大于当前时间 当前小时不是23
            } else {
                currentTimeStamp += 24 * 60 * 60 * 1000;
            }
        }
        // Both updates use their own action and negative ids, so cancelAlarms never clears them. A
        // later call replaces the earlier alarm because it builds the same PendingIntent.
        scheduleAlarm(context, currentTimeStamp, "yoga.beginners.workout.dailyyoga.weightloss.reminder.update", id, false);
    }

    /**
     * The job should run no sooner than triggerTime and at most 10 seconds after it. The trigger
     * time and action go in the extras for ReminderJobService.
     */
    public static void scheduleJob(Context context, int id, String tip, long triggerTime) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            PersistableBundle extras = new PersistableBundle();
            extras.putLong("setTime", triggerTime);
            extras.putString("action", tip);
            ComponentName serviceComponent = new ComponentName(context, ReminderJobService.class);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(id, serviceComponent).setExtras(extras);
            // Scheduling again with the same id replaces the pending job, and cancelJob with that
            // id removes it.
            jobScheduler.schedule(builder.setMinimumLatency(triggerTime - currentTimeMillis).setOverrideDeadline((triggerTime - currentTimeMillis) + 10_000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats 06:00 and 22:00 with the "a" pattern to get the locale's own morning and evening
     * markers, rather than hard-coding AM and PM.
     */
    private String getAmPmLabel(Context context, boolean isNight) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 6);
        DateFormat dateFormat = new SimpleDateFormat("a", getLocale(context));
        String amPm1 = dateFormat.format(time.getTime());
        time.set(Calendar.HOUR_OF_DAY, 22);
        String amPm2 = dateFormat.format(time.getTime());
        if (isNight) {
            return amPm2;
        }
        return amPm1;
    }

    public void scheduleAlarm( Context context, long preTimeStampRemain, String tip, int id, boolean regular) {
        // Past times are skipped silently. So are all times while permissions are missing, and
        // rescheduleAll then leaves nothing set.
        if (preTimeStampRemain >= System.currentTimeMillis() && isReminderReady(context)) {
            AppState appState = AppState.getInstance();
            // The alarm and the job use the same id and are set independently by the AppState
            // flags, so a reminder may get an alarm, a job, both or neither.
            if (appState.showTips) {
                Intent intent = new Intent(context, Receiver.class);
                intent.setAction(tip);
                intent.setPackage(context.getPackageName());
                intent.putExtra("id", id);
                intent.putExtra("setTime", preTimeStampRemain);
                intent.putExtra("type", "Alarm");
                // The request code is the id. With FLAG_UPDATE_CURRENT, a new alarm for the same
                // id and action replaces the old one instead of adding a second.
                PendingIntent broadcast = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, preTimeStampRemain, broadcast);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (appState.showRestTimer) {
                scheduleJob(context, id, tip, preTimeStampRemain);
            }
        }
    }

    /**
     * Reminders are cancelled and rebuilt from the stored list, then both daily update alarms are
     * set again.
     */
    public void rescheduleAll(Context context) {
        cancelAlarms(context);
        scheduleAllReminders(context, false, true);
        long nowTime = System.currentTimeMillis();
        scheduleDailyUpdate(context, 11, nowTime);
        scheduleDailyUpdate(context, 23, nowTime);
    }

    public String getReminderSummary(Context context) {
        List<ReminderItem> reminders = ReminderPref.INSTANCE.getReminderItems();
        // An empty stored list returns a single space. A list with no selected items returns an
        // empty string.
        if (reminders.isEmpty()) {
            return " ";
        }
        StringBuilder reminderSummary = new StringBuilder();
        // The stored list is sorted in place before the loop.
        Collections.sort(reminders, new ReminderItemComparator());
        int times = 0;
        for (int i = 0; i < reminders.size(); i++) {
            ReminderItem seed = reminders.get(i);
            if (seed != null && seed.isSelected) {
                String dateString = formatTimeOfDay(context, seed.hour, seed.minute);
                // Only distinct time strings are counted. The first two are shown, joined by a
                // comma, and finding a third appends "..." and stops. For example, 7:00, 8:00 and
                // 9:00 give "7:00, 8:00...".
                if (reminderSummary.indexOf(dateString) == -1) {
                    if (times < 2) {
                        if (times == 1) {
                            reminderSummary.append(", ");
                        }
                        reminderSummary.append(dateString);
                    }
                    times++;
                }
                if (times > 2) {
                    reminderSummary.append("...");
                    break;
                }
            }
        }
        return reminderSummary.toString();
    }

    public void scheduleAlarmDefault(Context context, long preTimeStampRemain, String tip, int id) {
        scheduleAlarm(context, preTimeStampRemain, tip, id, true);
    }

    /**
     * Uses the device's 24-hour setting: H:mm without a marker, or the 12-hour form from
     * formatTime.
     */
    public String formatTimeOfDay(Context context, int hour, int minute) {
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            return String.format(getLocale(context), "%d", hour) + ":" + String.format(getLocale(context), "%02d", minute);
        } else {
            return formatTime(context, hour, minute);
        }
    }

    /**
     * Falls back to English when no context or configuration is available.
     */
    public Locale getLocale(Context context) {
        if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null){
            return context.getResources().getConfiguration().locale;
        }
        return Locale.ENGLISH;
    }

    private boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language.toLowerCase().equals("zh");
    }

    /**
     * Same as the first half of rescheduleAll, but passes todayCancel through and leaves the daily
     * update alarms alone.
     */
    public void resetReminders(Context context, boolean todayCancel) {
        cancelAlarms(context);
        scheduleAllReminders(context, todayCancel, true);
    }

    /**
     * Any stored time that is not from today is ignored. With no readable or no same-day entries
     * the time counts as new. Otherwise it is new only if no same-day entry equals it exactly.
     */
    public boolean isNewReminderTime(Context context, long reminderTime) {
        String jsonArrivedList = AppPrefs.getString(context, "arrived_reminder", "");
        if (TextUtils.isEmpty(jsonArrivedList)) {
            return true;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            // Unparseable JSON leaves the empty array, so the result is true.
            jsonArray = new JSONArray(jsonArrivedList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray jsonArray2 = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Long timestamp = jsonArray.optLong(i);
            if (WorkoutUtils.isSameDay(timestamp, System.currentTimeMillis())) {
                jsonArray2.put(timestamp);
            }
        }
        if (jsonArray2.length() == 0) {
            return true;
        }
        boolean isNew = true;
        for (int j = 0; j < jsonArray2.length(); j++) {
            if (jsonArray2.optLong(j) == reminderTime) {
                isNew = false;
            }
        }
        return isNew;
    }

    /**
     * The intent matches scheduleAlarm's reminder intent in action, component and package.
     * Together with the same request code, that lets AlarmManager find and cancel it. The job with
     * the same id is cancelled too.
     */
    public void cancelAlarms(Context context) {
        try {
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction("yoga.beginners.workout.dailyyoga.weightloss.reminder");
            intent.setPackage(context.getPackageName());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            List<ReminderItem> reminders = ReminderPref.INSTANCE.getReminderItems();
            for (int i = 0; i < reminders.size(); i++) {
                // reminder alarm and job ids start at 2048
                int notificationId = i + 2048;
                intent.putExtra("id", notificationId);
                PendingIntent pIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(pIntent);
                cancelJob(context, notificationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the stored timestamp list; the reminder items and their alarms are left as they
     * are.
     */
    public void clearReminders(Context context) {
        ReminderPref.INSTANCE.setReminderTimestamps(Collections.emptyList());
    }

    public boolean hasReminderInTime(Context context, long time) {
        List<ReminderItem> reminders = ReminderPref.INSTANCE.getReminderItems();
        for (ReminderItem item: reminders) {
            if (item.shouldShowInTime(context, time)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Alarm ids are 2048 plus the item's index in the stored list, so cancelAlarms must run
     * against the same list before this.
     */
    public void scheduleAllReminders(Context context, boolean todayCancel, boolean realTime) {
        List<ReminderItem> reminders = ReminderPref.INSTANCE.getReminderItems();
        for (int i = 0; i < reminders.size(); i++) {
            ReminderItem item = reminders.get(i);
            if (item.isSelected) {
                int hour = item.hour;
                int minute = item.minute;
                Calendar calendar = Calendar.getInstance();
                int intWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so repeat index 0 is Sunday
                // and position is today's index.
                int position = intWeek - 1;
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long itemTime = calendar.getTimeInMillis();
                if (itemTime < System.currentTimeMillis()) {
                    // When today's time has passed, intWeek % 7 is tomorrow's index. For example,
                    // on Monday it is 2 (Tuesday), and on Saturday it wraps to 0 (Sunday). The
                    // alarm is then set one day later at the same time.
                    if (item.repeat[intWeek % 7]) {
                        Calendar tomorrowTime = Calendar.getInstance();
                        tomorrowTime.setTimeInMillis(itemTime);
                        tomorrowTime.add(Calendar.DAY_OF_WEEK, 1);
                        scheduleAlarm(context, tomorrowTime.getTimeInMillis(), "yoga.beginners.workout.dailyyoga.weightloss.reminder", i + 2048, false);
                    }
                } else {
                    // A cancel date stored as today makes todayCancel true. Since the parameter
                    // itself is changed, it stays true for every later item in the loop.
                    if (!todayCancel) { // 今天没取消
                        long cancelTimestamp = AppPrefs.getLong(context, "cancel_reminder_day", 0);
                        if (cancelTimestamp != 0) {
                            if (DateUtils.isSameDay(new Date(cancelTimestamp), new Date())) {
                                todayCancel = true;
                            }
                        }
                    }
                    // Scheduling happens unless today is cancelled and there is exactly one
                    // reminder. In that case the time is recorded as already arrived instead of
                    // being set.
                    if (todayCancel && reminders.size() > 1 || !todayCancel) {
                        if (item.repeat[position]) {
                            scheduleAlarm(context, itemTime, "yoga.beginners.workout.dailyyoga.weightloss.reminder", i + 2048, false);
                        }
                    } else {
                        if (todayCancel && reminders.size() == 1) {
                            getInstance().addArrivedReminder(context, itemTime);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps only today's stored timestamps and appends the new one, so the list never carries
     * entries from earlier days.
     */
    public void addArrivedReminder(Context context, long timestamp) {
        List<Long> arrivedList = ReminderPref.INSTANCE.getReminderTimestamps();
        long currentTimeMillis = System.currentTimeMillis();
        List<Long> filterTimestamps = new ArrayList<>();
        for (Long l : arrivedList) {
            if (WorkoutUtils.isSameDay(l, currentTimeMillis)) {
                filterTimestamps.add(l);
            }
        }
        filterTimestamps.add(timestamp);
        ReminderPref.INSTANCE.setReminderTimestamps(filterTimestamps);
    }

    /**
     * An empty list resets the AppSettings2 int setting to 0. The list is stored before
     * rescheduling, because rescheduleAll reads it back from ReminderPref.
     */
    public void saveReminderList(Context context, List<ReminderItem> list) {
        int prevOpenTimes = list.size();
        if (prevOpenTimes == 0) {
            AppSettings2.INSTANCE.setIntSetting(0);
        }
        ReminderPref.INSTANCE.setReminderItems(list);
        getInstance().rescheduleAll(context);
    }
}
