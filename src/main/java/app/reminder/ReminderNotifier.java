/*
 * Posts the app's reminder, workout and background-alarm notifications, and schedules the alarms
 * and jobs that later bring them back. Each scheduling method works under a fixed ID: 3 for
 * exercise-later and 4 for the background alarm. It first clears any pending alarm, job and shown
 * notification with that ID. It then registers an exact AlarmManager broadcast to Receiver, a
 * JobScheduler job for ExerciseLaterJobService, or both, depending on two AppState flags. The show
 * methods build NotificationCompat notifications on one of two channels created in the
 * constructor, with tap and action PendingIntents that lead to SplashActivity, ActionActivity or
 * Receiver. System calls sit inside try/catch blocks, so most failures are printed or reported
 * instead of thrown.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.common.StringDecoder;
import app.music2.ErrorReporter;
import app.settings.AppPrefs;
import app.settings.DateUtils;
import app.settings.UiResources;
import app.settings.WorkoutProgressUtils;
import app.state.AppState;
import app.state.ExerciseUtils;

import analytics.EventLogger;

import com.google.android.utils.EditedWorkoutPlanSp;
import com.google.gson.avo.ActionListVo;
import com.google.gson.avo.WorkoutVo;
import com.google.gson.avo.module.WorkoutData;
import com.google.gson.avo.module.WorkoutListData;

import logging.Logger;

import explore.CoverImageLoader;

import java.util.Calendar;
import java.util.List;

import workout.WorkoutManager;

import locale.LocaleHelper;

import model.ActionData;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.activity.ActionActivity;
import yoga.beginners.workout.dailyyoga.weightloss.activity.SplashActivity;
import yoga.beginners.workout.dailyyoga.weightloss.activity.ActionIdSwitcher;
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender;
import yoga.beginners.workout.dailyyoga.weightloss.service.ExerciseLaterJobService;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderPref;
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.Receiver;

/**
 * The numbers 0, 3, 4, 2048 and 2049 upward serve as notification IDs, PendingIntent request codes
 * and job IDs across these methods, so changing one means changing each place that uses it.
 */
public class ReminderNotifier {
    /**
     * Wrapped once in the constructor; every string, resource and system service below is taken
     * from this context.
     */
    private Context context;
    /**
     * Channel with high importance, vibration and the default notification sound;
     * showReminderNotification and showBackgroundAlarmNotification post on it.
     */
    public static final String CHANNEL_ID_ALERT = StringDecoder.decode("", "");
    /**
     * Channel with default importance and with sound and vibration turned off;
     * showWorkoutNotification posts on it.
     */
    public static final String CHANNEL_ID_SILENT = StringDecoder.decode("", "");
    /**
     * Carries the caller's message, both on the background-alarm broadcast and on the
     * SplashActivity intent opened from that notification.
     */
    public static final String EXTRA_MESSAGE = StringDecoder.decode("", "");
    /**
     * Set true on the SplashActivity intent that the reminder notification opens.
     */
    public static final String EXTRA_FROM_NOTIFICATION = StringDecoder.decode("", "");
    /**
     * Set true on the SplashActivity intent that the background-alarm notification opens.
     */
    public static final String EXTRA_BACKGROUND_ALARM = StringDecoder.decode("", "");

    /**
     * Delay added by scheduleReminder: 1000 * 60 * 10 = 600,000 ms, ten minutes. The field is not
     * final, so a change made anywhere applies to every later call.
     */
    public static int reminderDelayMs = 1000 * 60 * 10;
    /**
     * Delay added by scheduleExerciseLater: 1000 * 60 * 30 = 1,800,000 ms, thirty minutes.
     */
    public static int laterDelayMs = 1000 * 60 * 30;
    public static int defaultDelayMs = 1000 * 60 * 30;

    /**
     * Constructing an instance also ensures both channels exist, so notifications built later have
     * a channel to post to on Android 8.0 and above.
     */
    public ReminderNotifier(Context context) {
        this.context = LocaleHelper.wrap(context);
        createNotificationChannels();
    }

    /**
     * Picks the reminder text in tiers. The base is the generic text, or the by-day text once
     * signInTime is set and at least 3 days old. Only when the language matches one fixed value
     * and a last-notification time is stored does it go further: 3 or more days since sign-in
     * gives reminder_x_day, exactly 2 days since the last notification gives the test text, and
     * anything else a random entry. Example: sign-in 5 days ago, matching language and a stored
     * time give reminder_x_day with 5.
     */
    private String buildMessage() {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Both timestamps default to 0 when their key is missing, and 0 counts as unset in the
        // checks below.
        long lastNotification = AppPrefs.getLong3(context, StringDecoder.decode("", ""), 0L);
        long signInTime = AppPrefs.getLong3(context, StringDecoder.decode("", ""), 0L);
        String defaultBuiltText = context.getString(R.string.notification_text);

        if (signInTime > 0) {
            int days = DateUtils.daysBetween(signInTime, System.currentTimeMillis());
            if (days >= 3) {
                defaultBuiltText = context.getString(R.string.notification_text_by_day, "" + days);
            }
        }

        // Any one of three conditions returns the text chosen above: an empty language, a language
        // that differs after lower-casing, or no stored last-notification time.
        if (TextUtils.isEmpty(language) || !TextUtils.equals(language.toLowerCase(), StringDecoder.decode("", "")) || lastNotification <= 0) {
            return defaultBuiltText;
        }

        // Recomputed because the earlier days variable is scoped to its if block; when signInTime
        // is 0 the value is ignored by the signInTime > 0 test.
        int days = DateUtils.daysBetween(signInTime, System.currentTimeMillis());
        int notificationDays = DateUtils.daysBetween(lastNotification, System.currentTimeMillis());

        if (signInTime > 0 && days >= 3) {
            return context.getString(R.string.reminder_x_day, "" + days);
        } else if (notificationDays == 2) {
            return context.getString(R.string.notification_text_test);
        }

        return randomReminderText();
    }

    /**
     * Returns one entry of the reminder_random array, at an index from WorkoutUtils.randomIndex
     * with the array length as its argument.
     */
    private String randomReminderText() {
        String[] list = context.getResources().getStringArray(R.array.reminder_random);
        int index = WorkoutUtils.randomIndex(list.length);
        return list[index];
    }

    /**
     * Runs only on API 26+, where channels exist. Each channel is created only when absent, so an
     * existing channel keeps its current settings. Exceptions are printed and swallowed, so this
     * method does not make the constructor fail.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode("", ""));
                if (notificationManager != null) {
                    if (notificationManager.getNotificationChannel(CHANNEL_ID_ALERT) == null) {
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID_ALERT, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                        channel.enableVibration(true);
                        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                    }

                    if (notificationManager.getNotificationChannel(CHANNEL_ID_SILENT) == null) {
                        NotificationChannel silentChannel = new NotificationChannel(CHANNEL_ID_SILENT, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                        silentChannel.enableVibration(false);
                        silentChannel.setSound(null, null);
                        notificationManager.createNotificationChannel(silentChannel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the notifications shown under IDs 3 (workout), 4 (background alarm) and 0
     * (reminder); scheduled alarms and jobs stay in place.
     */
    public void cancelAll() {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode("", ""));
            notificationManager.cancel(3);
            notificationManager.cancel(4);
            notificationManager.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a broadcast PendingIntent with the same component, package, action and request code
     * as the scheduled one, because AlarmManager.cancel matches on those and ignores extras. It
     * then passes the same code to ReminderUtils.cancelJob. Notification 4 is cleared whatever
     * requestCode is, and failures are reported with the code appended.
     */
    public void cancelAlarm(String action, int requestCode) {
        try {
            Logger.log(StringDecoder.decode("", ""));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode("", ""));
            notificationManager.cancel(4);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(StringDecoder.decode("", ""));
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra(StringDecoder.decode("", ""), requestCode);
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12+, and
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras
            // instead of keeping the old ones.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
            ReminderUtils.getInstance().cancelJob(context, requestCode);
        } catch (Exception e) {
            ErrorReporter.logger.report(e, StringDecoder.decode("", "") + requestCode);
        }
    }

    /**
     * Re-arms the exercise-later trigger for courseId, day and action. The request code, job ID
     * and notification ID are all 3, so the earlier alarm, job and shown workout notification are
     * cleared before the new time is set.
     */
    public void scheduleExerciseLater(long courseId, int day, int action) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(StringDecoder.decode("", ""));
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction(StringDecoder.decode("", ""));
            intent.setPackage(context.getPackageName());
            // The request code 3 also travels as an extra, matching the code given to getBroadcast
            // below.
            intent.putExtra(StringDecoder.decode("", ""), 3);
            intent.putExtra(StringDecoder.decode("", ""), courseId);
            intent.putExtra(StringDecoder.decode("", ""), day);
            intent.putExtra(StringDecoder.decode("", ""), action);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);

            ReminderUtils.getInstance().cancelJob(context, 3);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode("", ""));
            notificationManager.cancel(3);

            // Seconds and milliseconds are zeroed so the trigger lands on a whole minute: at
            // 14:07:45.300 the alarm is set for 14:37:00.000, about 29 min 15 s away.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long alarmTime = calendar.getTimeInMillis() + laterDelayMs;

            // showTips selects the exact AlarmManager path and showRestTimer the JobScheduler
            // path; both may run, and with neither set the method only cancels.
            if (AppState.getInstance().showTips) {
                // The inner try keeps a failure here, such as a SecurityException when exact
                // alarms are not permitted, from skipping the job path; setExactAndAllowWhileIdle
                // fires even while the device is idle.
                try {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (AppState.getInstance().showRestTimer) {
                try {
                    long current = System.currentTimeMillis();
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putLong(StringDecoder.decode("", ""), alarmTime);
                    bundle.putLong(StringDecoder.decode("", ""), courseId);
                    bundle.putInt(StringDecoder.decode("", ""), day);
                    bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    ComponentName componentName = new ComponentName(context, ExerciseLaterJobService.class);
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(StringDecoder.decode("", ""));
                    JobInfo.Builder builder = new JobInfo.Builder(3, componentName).setExtras(bundle);
                    // The minimum latency is the time left until alarmTime and the override
                    // deadline is 10 s later, so the job runs within that window even if the
                    // network requirement is not met. Example: a 1,755,000 ms latency gives a
                    // 1,765,000 ms deadline.
                    jobScheduler.schedule(builder.setMinimumLatency(alarmTime - current).setOverrideDeadline(alarmTime - current + 10000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the reminder notification, ID 0; scheduled alarms are left alone.
     */
    public void cancelNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode("", ""));
            notificationManager.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shown reminder and hands ReminderUtils a trigger time ten minutes past the
     * current whole minute.
     */
    public void scheduleReminder() {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode("", ""));
            notificationManager.cancel(0);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long alarmTime = calendar.getTimeInMillis() + reminderDelayMs;

            // The request code is 2049 plus the number of stored reminder items: 3 items give
            // 2052, and none gives 2049, one above the 2048 used by the snooze action.
            int notificationCount = ReminderPref.INSTANCE.getReminderItems().size();
            ReminderUtils.getInstance().scheduleAlarmDefault(context, alarmTime, StringDecoder.decode("", ""), 2049 + notificationCount);
        } catch (Exception e) {
            ErrorReporter.logger.report(e, StringDecoder.decode("", ""));
        }
    }

    /**
     * Follows the same cancel-then-schedule pattern as scheduleExerciseLater, but under ID 4 and
     * for a caller-given absolute wall-clock time in milliseconds. If time is null, each unboxing
     * throws inside an inner try, so only the cancellations take effect.
     */
    public void scheduleBackgroundAlarm(Long time, String message) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(StringDecoder.decode("", ""));
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction(StringDecoder.decode("", ""));
            intent.setPackage(context.getPackageName());
            intent.putExtra(StringDecoder.decode("", ""), 4);
            intent.putExtra(EXTRA_MESSAGE, message);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);

            ReminderUtils.getInstance().cancelJob(context, 4);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode("", ""));
            notificationManager.cancel(4);

            if (AppState.getInstance().showTips) {
                try {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (AppState.getInstance().showRestTimer) {
                try {
                    long current = System.currentTimeMillis();
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putLong(StringDecoder.decode("", ""), time);
                    bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    ComponentName componentName = new ComponentName(context, ExerciseLaterJobService.class);
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(StringDecoder.decode("", ""));
                    // The latency is time minus now, and the deadline allows 10 s more, as in
                    // scheduleExerciseLater.
                    jobScheduler.schedule(new JobInfo.Builder(4, componentName).setExtras(bundle).setMinimumLatency(time - current).setOverrideDeadline(time - current + 10000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the main reminder under ID 0 on the alert channel, using buildMessage for the text. It
     * first recreates any channel removed since construction, logs an event and stores the current
     * time in preferences.
     */
    public void showReminderNotification(boolean isPreLoad) {
        try {
            createNotificationChannels();
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            AppPrefs.setLong(context, StringDecoder.decode("", ""), System.currentTimeMillis());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode("", ""));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_ALERT);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            builder.setSmallIcon(R.drawable.ic_notification);

            String title = context.getString(R.string.app_name);
            String text = buildMessage();
            builder.setContentTitle(title);
            bigTextStyle.setBigContentTitle(title);
            builder.setColor(UiResources.INSTANCE.getAccentColor());
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large));
            bigTextStyle.bigText(text);
            builder.setStyle(bigTextStyle);
            builder.setContentText(text);
            // setDefaults and setPriority decide sound and heads-up display before Android 8.0;
            // from 8.0 on, the alert channel's importance and sound apply.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            // Tapping the body and the start action share one PendingIntent to SplashActivity with
            // request code 0.
            Intent mainIntent = new Intent(context, SplashActivity.class);
            mainIntent.putExtra(StringDecoder.decode("", ""), false);
            mainIntent.putExtra(EXTRA_FROM_NOTIFICATION, true);
            // Snooze action goes back to the receiver with request code 2048
            Intent receiverIntent = new Intent(context, Receiver.class);
            receiverIntent.setAction(StringDecoder.decode("", ""));
            receiverIntent.putExtra(StringDecoder.decode("", ""), 2048);
            receiverIntent.setPackage(StringDecoder.decode("", ""));
            receiverIntent.setPackage(context.getPackageName());
            PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 2048, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(mainPendingIntent);
            builder.addAction(0, context.getString(R.string.snooze), receiverPendingIntent);
            builder.addAction(0, context.getString(R.string.start), mainPendingIntent);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Posted under ID 0, which cancelNotification, cancelAll and scheduleReminder clear.
            notificationManager.notify(0, builder.build());
        } catch (Exception e) {
            ErrorReporter.logger.report(e, StringDecoder.decode("", ""));
        }
    }

    /**
     * Builds a notification that opens ActionActivity directly on the given course and day,
     * starting at action index 0. The intent building before the try runs outside any catch, so an
     * exception there reaches the caller.
     */
    public void showWorkoutNotification(long courseId, int day, int action) {
        Intent mainIntent = new Intent(context, ActionActivity.class);
        ActionData actionData = new ActionData();
        actionData.setDay(day);
        actionData.setActionIndex(0);
        actionData.setWorkoutId(courseId);
        WorkoutData workoutData = new WorkoutData();
        workoutData.setDay(day);
        workoutData.setId(actionData.getWorkoutId());
        CourseRecommender recommender = CourseRecommender.INSTANCE;

        // Plan workouts also get a display name, a level cover image chosen by gender, and the
        // level type; other courses carry only id and day.
        if (recommender.isPlanWorkout(courseId)) {
            int level = recommender.getPlanIndexForId(courseId);
            workoutData.setName(recommender.getPlanWithDay(context, level, day));
            boolean isMale = WorkoutProgressUtils.isMale(context);
            int imageRes = ExerciseUtils.getLevelImageRes(isMale, level);
            workoutData.setCoverImage(CoverImageLoader.getCover(context, imageRes));
            workoutData.setLevelType(level);
        }

        WorkoutListData listData = new WorkoutListData();
        listData.workoutDataList.add(workoutData);
        actionData.setWorkoutListData(listData);
        mainIntent.putExtra(StringDecoder.decode("", ""), actionData);
        // A non-empty edited plan replaces the default workout: its action IDs are first converted
        // from the legacy numbering and then used to build the WorkoutVo.
        List<ActionListVo> actionList = new EditedWorkoutPlanSp(courseId, day).getPlanActions();
        WorkoutVo workoutVo = null;
        if (actionList.isEmpty()) {
            workoutVo = WorkoutManager.getInstance().getWorkoutVo(context, courseId, day);
        } else {
            ActionIdSwitcher.fromLegacyActionIds(actionList);
            workoutVo = WorkoutManager.getInstance().getEditedWorkoutVo(context, courseId, actionList);
        }

        mainIntent.putExtra(StringDecoder.decode("", ""), workoutVo);
        mainIntent.putExtra(StringDecoder.decode("", ""), action);
        mainIntent.setPackage(context.getPackageName());
        // Request code 0 is also used by the reminder's PendingIntent, but the target activity
        // differs, so the two stay separate. A second workout notification updates this
        // PendingIntent's extras in place.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent receiverIntent = new Intent(context, Receiver.class);
        receiverIntent.setAction(StringDecoder.decode("", ""));
        receiverIntent.setPackage(context.getPackageName());
        receiverIntent.putExtra(StringDecoder.decode("", ""), courseId);
        receiverIntent.putExtra(StringDecoder.decode("", ""), day);
        receiverIntent.putExtra(StringDecoder.decode("", ""), action);
        // Snooze broadcasts with request code 3, the code scheduleExerciseLater also uses for its
        // alarm.
        PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 3, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A fixed generic text is used here instead of buildMessage.
        String text = context.getString(R.string.notification_text);
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode("", ""));
            // On 8.0+ the silent channel's settings apply, so this notification plays no sound or
            // vibration despite DEFAULT_ALL below.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_SILENT);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle(context.getString(R.string.app_name));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
            bigTextStyle.bigText(text);
            builder.setStyle(bigTextStyle);
            builder.setContentText(text);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            UiResources resources = UiResources.INSTANCE;
            builder.setColor(resources.getAccentColor());
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large);
            builder.setColor(resources.getAccentColor());
            builder.setLargeIcon(largeIcon);
            builder.setContentIntent(mainPendingIntent);
            builder.addAction(0, context.getString(R.string.snooze), receiverPendingIntent);
            builder.addAction(0, context.getString(R.string.start), mainPendingIntent);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Posted under ID 3, which scheduleExerciseLater and cancelAll clear.
            notificationManager.notify(3, builder.build());
        } catch (Exception e2) {
            ErrorReporter.logger.report(e2, StringDecoder.decode("", ""));
        }
    }

    /**
     * Shows a fixed title and text under ID 4 whose tap opens SplashActivity with the
     * background-alarm flag and the caller's message. It has no action buttons and sets no
     * defaults, so on 8.0+ sound comes from the alert channel.
     */
    public void showBackgroundAlarmNotification(String message) {
        try {
            createNotificationChannels();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode("", ""));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_ALERT);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            builder.setSmallIcon(R.drawable.ic_notification);

            String title = context.getString(R.string.background_alarm_title_gpt);
            String text = context.getString(R.string.background_alarm_gpt);

            builder.setContentTitle(title);
            bigTextStyle.setBigContentTitle(title);
            builder.setColor(UiResources.INSTANCE.getAccentColor());
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large));
            bigTextStyle.bigText(text);
            builder.setStyle(bigTextStyle);
            builder.setContentText(text);
            builder.setAutoCancel(true);

            Intent mainIntent = new Intent(context, SplashActivity.class);
            mainIntent.putExtra(StringDecoder.decode("", ""), false);
            mainIntent.putExtra(EXTRA_BACKGROUND_ALARM, true);
            mainIntent.putExtra(EXTRA_MESSAGE, message);
            // Request code 4 keeps this PendingIntent apart from the reminder's code-0
            // PendingIntent to the same activity, so their extras do not overwrite each other.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 4, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(mainPendingIntent);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            notificationManager.notify(4, builder.build());
        } catch (Exception e) {
            ErrorReporter.logger.report(e, StringDecoder.decode("", ""));
        }
    }
}
