package app.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import app.settings.AppPrefs;

import app.settings.UiResources;

import locale.LocaleHelper;

import app.calendar.TimeFormatter;

import app.common.StringDecoder;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings2;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderPref;
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.ReminderItem;

public class ReminderAdapter extends BaseAdapter {
    private OnReminderSwitchListener switchListener;
    private Activity activity;
    private Context context;
    private List<ReminderItem> items;
    private OnReminderClickListener clickListener;
    private boolean is24Hour;

    public interface OnReminderClickListener {
        void onReminderClick(ReminderItem item, int position);
    }

    public interface OnReminderSwitchListener {
        void onSwitchChanged(ReminderItem item, int position);
    }

    public ReminderAdapter(Activity activity, List<ReminderItem> data, OnReminderClickListener listener) {
        this.activity = activity;
        this.items = data;
        this.clickListener = listener;
        this.context = LocaleHelper.wrapContext(activity);
        is24Hour = DateFormat.is24HourFormat(activity);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.reminder_item, null);
        }
        TextView timeText = convertView.findViewById(R.id.select_time);
        SwitchCompat switchButton = convertView.findViewById(R.id.isSelected);
        TextView dayText = convertView.findViewById(R.id.select_day);
        View repeatLayout = convertView.findViewById(R.id.repeat_layout);
        ImageView deleteImage = convertView.findViewById(R.id.btn_delete);
        ReminderItem item = items.get(position);
        try {
            TimeFormatter formatter = new TimeFormatter(item.hour, item.minute, item.isSelected);
            String timeLabel = formatter.formatTime(context, is24Hour);
            timeText.setText(timeLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ReminderUtils.isReminderReady(activity)) {
            switchButton.setChecked(item.isSelected && item.hasRepeat());
        } else {
            switchButton.setChecked(false);
        }
        String repeatDaysText = "";
        for (int i = 0; i < item.repeat.length; i++) {
            if (item.repeat[i]) {
                repeatDaysText += activity.getResources().getStringArray(R.array.week_simple)[i] + StringDecoder.decode("", "");
            }
        }
        repeatDaysText = repeatDaysText.length() > 0 ? repeatDaysText.substring(0, repeatDaysText.length() - 2) : repeatDaysText;
        dayText.setText(repeatDaysText);
        switchButton.setClickable(false);
        switchButton.setOnTouchListener((view, event) -> event.getActionMasked() == MotionEvent.ACTION_MOVE);
        switchButton.setOnClickListener(view -> {
            onRepeatToggle(item, switchButton, position, view);
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onReminderClick(item, position);
                }
            }
        });
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onReminderClick(item, position);
                }
            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(item);
            }
        });
        return convertView;
    }

    private void deleteItem(ReminderItem item) {
        showDeleteDialog(item);
    }

    private void showDeleteDialog(ReminderItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, UiResources.INSTANCE.getAlertDialogTheme());
        builder.setTitle(R.string.td_tip);
        builder.setMessage(R.string.delete_tip);
        builder.setPositiveButton(R.string.OK, (DialogInterface dialog, int which) -> {
            onDeleteConfirmed(item, dialog, which);
        });
        builder.setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    private void onDeleteConfirmed(ReminderItem item, DialogInterface dialog, int which) {
        // cancel while the saved list still counts the deleted reminder's alarm
        ReminderUtils.getInstance().cancelAlarms(activity);
        items.remove(item);
        saveReminders();
        notifyDataSetChanged();
        ReminderUtils.getInstance().rescheduleAll(activity);
    }

    private void onRepeatToggle(ReminderItem item, SwitchCompat switchButton, int position, View view) {
        if (item.hasRepeat()) {
            if (switchButton.isChecked() && !ReminderUtils.isReminderReady(activity)) {
                if (switchListener != null) {
                    switchListener.onSwitchChanged(item, position);
                }
                ReminderUtils.ensureReminderPermissions(activity);
            } else {
                item.isSelected = !item.isSelected;
                saveReminders();
                ReminderUtils.getInstance().rescheduleAll(activity);
            }
            notifyDataSetChanged();
        } else {
            if (clickListener != null) {
                clickListener.onReminderClick(item, position);
            }
        }
    }

    public void selectItem(int position) {
        items.get(position).isSelected = true;
        saveReminders();
        notifyDataSetChanged();
    }

    public void saveReminders() {
        ReminderPref reminderPref = ReminderPref.INSTANCE;
        int prevOpenTimes = reminderPref.getReminderItems().size();
        int openTimes = items.size();
        if (prevOpenTimes == 0 || openTimes == 0) {
            AppSettings2.INSTANCE.setIntSetting(0);
        }
        reminderPref.setReminderItems(items);
        boolean hasEditReminder = AppPrefs.getBoolean(activity, StringDecoder.decode("", ""), false);
        if (!hasEditReminder) {
            AppPrefs.setBoolean(activity, StringDecoder.decode("", ""), true);
        }
        AppPrefs.setLong(activity, StringDecoder.decode("", ""), System.currentTimeMillis());
    }

    public void setSwitchListener(OnReminderSwitchListener switchListener) {
        this.switchListener = switchListener;
    }
}
