/*
 * Handles reminder broadcasts: every non-empty action first reschedules all reminders, then the
 * action's suffix picks one branch. Reminder and alarm actions show a notification only when
 * AppState is not ready. Plain reminders must also pass the new-time and in-time checks before
 * being recorded. Other suffixes log scheduling results and schedule the next reminder, show a
 * workout notification, schedule an exercise for later, or show a background alarm message while
 * the screen is on.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils.reminder;

import app.reminder.ReminderNotifier;
import app.reminder.ReminderUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.common.StringDecoder;

import app.state.AppState;

import analytics.EventLogger;

import logging.Logger;

import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderScheduler;

public class Receiver extends BroadcastReceiver {

    /**
     * Sends a categorized event with a decoded category and name, using the reminder's extra as
     * the value.
     */
    private void logReminderEvent(Context context, String extra) {
        EventLogger.sendCategorizedEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), extra);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            String extra = intent.getStringExtra(StringDecoder.decode("", ""));
            // A missing time extra defaults to 0 and is still passed to the checks below.
            long timeInMillis = intent.getLongExtra(StringDecoder.decode("", ""), 0);

            // Runs before any branch and before the ready check, so rescheduling happens even when
            // no notification follows.
            ReminderUtils.getInstance().rescheduleAll(context);

            if (action.endsWith(StringDecoder.decode("", "")) ||
                    action.endsWith(StringDecoder.decode("", ""))) {
                // Tests one of the two suffixes again; when it holds, the three timestamp steps
                // below are skipped.
                boolean isAlarm = action.endsWith(StringDecoder.decode("", ""));
                // While AppState reports ready, the broadcast is only logged and no notification
                // is shown.
                if (AppState.getInstance().isReady) {
                    Logger.tag(StringDecoder.decode("", "")).log(StringDecoder.decode("", ""));
                    return;
                } else {
                    Logger.tag(StringDecoder.decode("", "")).log(StringDecoder.decode("", "") + isAlarm);
                    if (!isAlarm) {
                        // 1.判断是否新的时间戳
                        boolean isNewTime = ReminderUtils.getInstance().isNewReminderTime(context, timeInMillis);
                        if (!isNewTime) {
                            Logger.tag(StringDecoder.decode("", "")).log(StringDecoder.decode("", ""));
                            return;
                        }

                        // 2.判断是否在有效的时间
                        boolean isInTime = ReminderUtils.getInstance().hasReminderInTime(context, timeInMillis);
                        if (!isInTime) {
                            Logger.tag(StringDecoder.decode("", "")).log(StringDecoder.decode("", ""));
                            return;
                        }

                        // 3.记录已到达的提醒
                        ReminderUtils.getInstance().addArrivedReminder(context, timeInMillis);
                    }

                    EventLogger.sendEvent(context, StringDecoder.decode("", ""), extra);
                    logReminderEvent(context,extra);
                    ReminderNotifier notifer = new ReminderNotifier(context);
                    notifer.showReminderNotification(isAlarm);
                }

            } else if (action.endsWith(StringDecoder.decode("", ""))) {
                if (intent.hasExtra(StringDecoder.decode("", ""))) {
                    // 按布尔附加值选择事件名
                    boolean success = intent.getBooleanExtra(StringDecoder.decode("", ""), false);
                    // reason stays null when its extra is absent and is sent as the event value
                    // either way.
                    String reason = intent.hasExtra(StringDecoder.decode("", "")) ? intent.getStringExtra(StringDecoder.decode("", "")) : null;
                    EventLogger.sendEvent(context, StringDecoder.decode(success ? "" : "",
                                (success ? "" : "") ), reason);
                }
                ReminderNotifier notifer = new ReminderNotifier(context);
                // Scheduling the next reminder runs whether or not the result extras were present.
                notifer.scheduleReminder();
                EventLogger.sendEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (action.endsWith(StringDecoder.decode("", ""))) {
                // Workout notifications are suppressed while AppState is ready; missing extras
                // default to 0.
                if (AppState.getInstance().isReady) {
                    return;
                }
                long startTime = intent.getLongExtra(StringDecoder.decode("", ""), 0);
                int dist = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                int index = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                ReminderNotifier notifer = new ReminderNotifier(context);
                notifer.showWorkoutNotification(startTime, dist, index);
            } else if (action.endsWith(StringDecoder.decode("", ""))) {
                int progress = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                int from = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                int total = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                ReminderNotifier notifer = new ReminderNotifier(context);
                notifer.scheduleExerciseLater(progress, from, total);
            } else if (action.endsWith(StringDecoder.decode("", ""))) {
                // Shown only when the screen is on and the message extra is present; otherwise the
                // broadcast does nothing beyond the earlier rescheduling.
                if (ReminderScheduler.INSTANCE.isScreenOn(context)) {
                    String message = intent.getStringExtra(StringDecoder.decode("", ""));
                    if (message != null) {
                        ReminderNotifier notifier = new ReminderNotifier(context);
                        notifier.showBackgroundAlarmNotification(message);
                    }
                }
            }
        }
    }
}
