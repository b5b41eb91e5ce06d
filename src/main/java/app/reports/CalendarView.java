package app.reports;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.StringDecoder;

import app.calendar.CalendarDay;

import app.settings.DateUtils;

import analytics.EventLogger;

import listener.ClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class CalendarView {

    private final SimpleDateFormat monthFormat = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.ENGLISH);
    private Handler handler = new Handler();
    private HashMap<String, Object> dataMap;
    private ChangeListener changeListener;
    private boolean restrictToPast = false;
    public boolean notLaidOut = false;

    private long currentMillis;
    private long selectedMillis;
    private DataProvider dataProvider;

    public LinearLayout weekContainer;
    public TextView monthTitle;
    public TextView firstDayLabel;
    public TextView secondDayLabel;
    public TextView thirdDayLabel;
    public TextView fourthDayLabel;
    public TextView fifthDayLabel;
    public TextView sixthDayLabel;
    public TextView seventhDayLabel;
    public ImageView prevButton;
    public ImageView nextButton;

    public CalendarView(View view) {
        weekContainer = view.findViewById(R.id.calendar_view_new);
        monthTitle = view.findViewById(R.id.calendar_top_month);
        firstDayLabel = view.findViewById(R.id.first_of_week);
        secondDayLabel = view.findViewById(R.id.second_of_week);
        thirdDayLabel = view.findViewById(R.id.third_of_week);
        fourthDayLabel = view.findViewById(R.id.fourth_of_week);
        fifthDayLabel = view.findViewById(R.id.fifth_of_week);
        sixthDayLabel = view.findViewById(R.id.sixth_of_week);
        seventhDayLabel = view.findViewById(R.id.seventh_of_week);
        prevButton = view.findViewById(R.id.calendar_prev_img);
        nextButton = view.findViewById(R.id.calendar_next_img);
    }

    private void applyEndMargin(TextView labelView, Context ctx) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) labelView.getLayoutParams();
        lp.setMarginEnd(computeDayMargin(ctx));
        labelView.setLayoutParams(lp);
    }

    private void bindDayView(final Context context, CalendarDay dayInfo, final TextView dayView, int targetMonth) {
        if (dayInfo.toMillis() > System.currentTimeMillis()) {
            dayView.setBackgroundResource(R.drawable.bg_report_calendar_feature);
            dayView.setTextColor(context.getResources().getColor(R.color.color_c2000000));
        } else if (dayInfo.month != targetMonth) {
            if (dayInfo.hasPayload()) {
                dayView.setBackgroundResource(R.drawable.bg_report_calendar_other_month_has_data);
                dayView.setTextColor(context.getResources().getColor(R.color.color_c2000000));
            } else {
                dayView.setBackgroundResource(R.drawable.bg_report_calendar_other_month_no_data);
                dayView.setTextColor(context.getResources().getColor(R.color.color_c2000000));
            }
        } else {
            if (dayInfo.isToday()) {
                dayView.setBackgroundResource(R.drawable.bg_report_calendar_today);
                dayView.setTextColor(context.getResources().getColor(R.color.white));
            } else if (dayInfo.hasPayload()) {
                dayView.setBackgroundResource(R.drawable.bg_report_calendar_have_workout);
                dayView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                dayView.setBackgroundResource(R.drawable.bg_report_calendar_no_workout);
                dayView.setTextColor(context.getResources().getColor(R.color.black_50));
            }

            if (dayInfo.selected) {
                dayView.setForeground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bg_report_calendar_select));
            }
        }

        // Future days are not clickable
        if (dayInfo.toMillis() > System.currentTimeMillis()) {
            return;
        }

        dayView.setOnClickListener(v -> {
            onDayClick(dayInfo, context, v);
        });
    }

    private void bindDayViewV2(final Context context, CalendarDay dayInfo, final TextView dayView, int targetMonth) {
        if (dayInfo.toMillis() > System.currentTimeMillis()) {
            dayView.setBackgroundResource(R.drawable.bg_report_calendar_feature_v2);
            dayView.setTextColor(context.getResources().getColor(R.color.color_c2000000));
        } else if (dayInfo.month != targetMonth) {
            if (dayInfo.hasPayload()) {
                dayView.setBackgroundResource(R.drawable.bg_report_calendar_other_month_has_data_v2);
                dayView.setTextColor(context.getResources().getColor(R.color.color_c2000000));
            } else {
                dayView.setBackgroundResource(R.drawable.bg_report_calendar_other_month_no_data_v2);
                dayView.setTextColor(context.getResources().getColor(R.color.color_c2000000));
            }
        } else {
            if (dayInfo.hasPayload()) {
                dayView.setBackgroundResource(R.drawable.bg_report_calendar_have_workout_v2);
                dayView.setTextColor(context.getResources().getColor(R.color.white));
            } else if (dayInfo.isToday()) {
                dayView.setBackgroundResource(R.drawable.bg_report_calendar_today_v2);
                dayView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                dayView.setBackgroundResource(R.drawable.bg_report_calendar_no_workout_v2);
                dayView.setTextColor(context.getResources().getColor(R.color.black_50));
            }

            if (dayInfo.selected) {
                dayView.setForeground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bg_report_calendar_select_v2));
            }
        }

        // Future days are not clickable
        if (dayInfo.toMillis() > System.currentTimeMillis()) {
            return;
        }

        dayView.setOnClickListener(v -> {
            onDayClickV2(dayInfo, context, v);
        });
    }

    private void reloadData(final Context context) {
        loadDataAsync(context, currentMillis, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                renderMonth(context, currentMillis);
            }
        });
    }

    private void renderMonth(Context context, long targetMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(targetMillis);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        SimpleDateFormat monthLabelFormat = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
        monthTitle.setText(monthLabelFormat.format(new Date(calendar.getTime().getTime())));

        long startTime = calendar.getTimeInMillis();
        int monthCursor = calendar.get(Calendar.MONTH);
        int weekdayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int totalDays = DateUtils.daysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        if (weekdayIndex < 0) weekdayIndex = 7;
        int offset = weekdayIndex;
        int totalCells = totalDays + offset;
        int weekRows = totalCells % 7 == 0 ? totalCells / 7 : totalCells / 7 + 1;

        weekContainer.removeAllViews();
        int cellSize = firstDayLabel.getWidth();

        for (int row = 0; row < weekRows; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            for (int col = 0; col < 7; col++) {
                Calendar dayCalendar = Calendar.getInstance();
                dayCalendar.setTimeInMillis(startTime);
                int dayOffset = row * 7 + col - offset;
                dayCalendar.add(Calendar.DAY_OF_MONTH, dayOffset);

                CalendarDay dayInfo = new CalendarDay(dayCalendar.getTimeInMillis());
                if (dayCalendar.getTimeInMillis() == selectedMillis) {
                    dayInfo.selected = true;
                }

                if (dataMap != null && dataMap.containsKey(dayInfo.description)) {
                    dayInfo.payload = dataMap.get(dayInfo.description);
                    if (dayInfo.payload instanceof ArrayList) {
                        dayInfo.count = ((ArrayList) dayInfo.payload).size();
                    } else {
                        dayInfo.count = 1;
                    }
                }

                TextView dayView = createDayView(context, dayInfo, cellSize, col, monthCursor);
                rowLayout.addView(dayView);
            }

            weekContainer.addView(rowLayout);
        }

        if (changeListener != null) {
            changeListener.onRendered();
        }
    }

    private void loadDataAsync(final Context context, final long targetMillis, final boolean notifyUI) {
        new Thread(new Loader(this, targetMillis, notifyUI, context)).start();
    }

    private TextView createDayView(final Context context, CalendarDay dayInfo, int cellSize, int columnIndex, int month) {
        TextView dayView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
        params.setMargins(0, 0, getEndMargin(columnIndex, context), getVerticalGap(context));
        dayView.setLayoutParams(params);
        dayView.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(context, R.font.asap_medium));
        dayView.setGravity(Gravity.CENTER);
        dayView.setText(dayInfo.day + "");

        if (restrictToPast) {
            bindDayView(context, dayInfo, dayView, month);
        } else {
            bindDayViewV2(context, dayInfo, dayView, month);
        }

        return dayView;
    }

    private int computeDayMargin(Context ctx) {
        int labelWidth = firstDayLabel.getWidth();
        int totalMargin = weekContainer.getWidth() - (labelWidth * 7);
        int perMargin = totalMargin / 6;
        int max = (int) ctx.getResources().getDimension(R.dimen.dp_14);
        if (perMargin > max) {
            return max;
        }
        return perMargin;
    }

    private int getVerticalGap(Context ctx) {
        return (int) ctx.getResources().getDimension(R.dimen.dp_10);
    }

    private int getEndMargin(int index, Context ctx) {
        if (index == 6) {
            return 0;
        }
        return computeDayMargin(ctx);
    }

    private void renderWeeks(Context context, long targetMillis) {
        applyLabelMargins(context);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(targetMillis);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        SimpleDateFormat monthLabelFormat = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
        monthTitle.setText(monthLabelFormat.format(new Date(calendar.getTime().getTime())));

        long startTime = calendar.getTimeInMillis();
        int monthCursor = calendar.get(Calendar.MONTH);
        int weekdayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int totalDays = DateUtils.daysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        if (weekdayIndex < 0) weekdayIndex = 7;
        int offset = weekdayIndex;
        int totalCells = totalDays + offset;
        int weekRows = totalCells % 7 == 0 ? totalCells / 7 : totalCells / 7 + 1;

        weekContainer.removeAllViews();
        int cellSize = firstDayLabel.getWidth();
        // Nothing can be drawn before the week labels have been measured
        notLaidOut = cellSize == 0 || weekRows == 0;

        if (notLaidOut) {
            return;
        }

        for (int row = 0; row < weekRows; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            for (int col = 0; col < 7; col++) {
                Calendar dayCalendar = Calendar.getInstance();
                dayCalendar.setTimeInMillis(startTime);
                int dayOffset = row * 7 + col - offset;
                dayCalendar.add(Calendar.DAY_OF_MONTH, dayOffset);

                CalendarDay dayInfo = new CalendarDay(dayCalendar.getTimeInMillis());
                if (dayCalendar.getTimeInMillis() == targetMillis) {
                    dayInfo.selected = true;
                }

                TextView dayView = createDayView(context, dayInfo, cellSize, col, monthCursor);
                rowLayout.addView(dayView);
            }

            weekContainer.addView(rowLayout);
        }

        if (changeListener != null) {
            changeListener.onRendered();
        }
    }

    private void applyLabelMargins(Context ctx) {
        applyEndMargin(firstDayLabel, ctx);
        applyEndMargin(secondDayLabel, ctx);
        applyEndMargin(thirdDayLabel, ctx);
        applyEndMargin(fourthDayLabel, ctx);
        applyEndMargin(fifthDayLabel, ctx);
        applyEndMargin(sixthDayLabel, ctx);
    }

    // When restricted, months after the current one cannot be navigated to
    private boolean isMonthSelectable(Calendar calendar) {
        if (restrictToPast) {
            Calendar today = Calendar.getInstance();
            int currentMonth = today.get(Calendar.MONTH);
            int currentYear = today.get(Calendar.YEAR);
            int targetMonth = calendar.get(Calendar.MONTH);
            int targetYear = calendar.get(Calendar.YEAR);
            if (targetYear > currentYear) return false;
            if (targetYear == currentYear && targetMonth > currentMonth) return false;
        }
        return true;
    }

    private void onDayClick(CalendarDay dayInfo, Context context, View view) {
        if (dataProvider != null) {
            currentMillis = dayInfo.toMillis();
            selectedMillis = currentMillis;
            dataProvider.onDaySelected(dayInfo);
            renderMonth(context, currentMillis);
        }
    }

    private void onDayClickV2(CalendarDay dayInfo, Context context, View view) {
        if (dataProvider != null) {
            currentMillis = dayInfo.toMillis();
            selectedMillis = currentMillis;
            dataProvider.onDaySelected(dayInfo);
            renderMonth(context, currentMillis);
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    public void setDataProvider(DataProvider provider) {
        this.dataProvider = provider;
    }

    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    public void setRestrictToPast(boolean restrict) {
        this.restrictToPast = restrict;
    }

    public void setup(Context context) {
        setupWithDate(context, System.currentTimeMillis());
    }

    public void setupWithDate(final Context context, long targetMillis) {
        String[] weekAbbrs = context.getResources().getStringArray(R.array.week_abbr);
        firstDayLabel.setText(weekAbbrs[0]);
        secondDayLabel.setText(weekAbbrs[1]);
        thirdDayLabel.setText(weekAbbrs[2]);
        fourthDayLabel.setText(weekAbbrs[3]);
        fifthDayLabel.setText(weekAbbrs[4]);
        sixthDayLabel.setText(weekAbbrs[5]);
        seventhDayLabel.setText(weekAbbrs[6]);

        currentMillis = targetMillis;
        selectedMillis = currentMillis;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                loadDataAsync(context, currentMillis, true);
                renderWeeks(context, currentMillis);
            }
        });

        monthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        });

        prevButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentMillis);
                calendar.add(Calendar.MONTH, -1);
                currentMillis = calendar.getTimeInMillis();
                reloadData(context);
            }
        });

        nextButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentMillis);
                calendar.add(Calendar.MONTH, 1);
                if (isMonthSelectable(calendar)) {
                    currentMillis = calendar.getTimeInMillis();
                    reloadData(context);
                }
            }
        });
    }

    public boolean isRendered() {
        return !notLaidOut && weekContainer != null && weekContainer.getVisibility() == View.VISIBLE && weekContainer.getChildCount() > 0;
    }

    public void showMonth(Context context, long targetMillis) {
        selectedMillis = targetMillis;
        currentMillis = targetMillis;
        loadDataAsync(context, currentMillis, true);
        renderMonth(context, currentMillis);
    }

    public interface DataProvider {
        HashMap<String, Object> fetchData(Long start, Long end);

        void onDaySelected(CalendarDay dayInfo);
    }

    public interface ChangeListener {
        void onRendered();
    }

    static class Loader implements Runnable {
        final CalendarView calendarView;
        final long millis;
        final boolean postToMain;
        final Context context;

        Loader(CalendarView calendarView, long millis, boolean postToMain, Context context) {
            this.calendarView = calendarView;
            this.millis = millis;
            this.postToMain = postToMain;
            this.context = context;
        }

        @Override
        public void run() {
            // Loads data from two months before to two months after the target month
            Calendar dataStartCal = Calendar.getInstance();
            dataStartCal.setTimeInMillis(millis);
            dataStartCal.set(Calendar.DAY_OF_MONTH, 1);
            dataStartCal.add(Calendar.MONTH, -2);
            long startTime = dataStartCal.getTimeInMillis();
            dataStartCal.add(Calendar.MONTH, 4);
            long endTime = dataStartCal.getTimeInMillis();

            if (calendarView.dataProvider != null) {
                calendarView.dataMap = calendarView.dataProvider.fetchData(startTime, endTime);
            }
            if (calendarView.dataMap == null) {
                calendarView.dataMap = new HashMap<>();
            }
            if (postToMain) {
                calendarView.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        calendarView.renderMonth(context, millis);
                    }
                });
            }
        }
    }
}
