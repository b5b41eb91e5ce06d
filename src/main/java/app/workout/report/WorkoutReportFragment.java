/*
 * Builds a workout report screen from three parts: lifetime totals, a month calendar whose tapped
 * day fills a second row of totals, and a history list that loads more pages as the user scrolls.
 * All data comes from static TdWorkoutReporter calls. History pages are fetched on new threads and
 * handed back to the UI thread, where historyItems is changed in place because the adapter holds
 * that same list. EventBus events (sync completed, refresh, logout) and a broadcast receiver all
 * go through refreshAll, which redraws the calendar, restarts paging and recomputes the totals.
 * EventBus registration is tied to onAttach and onDetach, while the receiver lives from the end of
 * initView until onDestroyView.
 */
package app.workout.report;

import utils.DensityUtils;
import display.FontScaleUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import sync.SyncEvent;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.CalendarDay;
import app.common.StringDecoder;
import app.music2.ErrorReporter;
import app.reports.CalendarView;
import app.settings.MathUtils;
import app.state.TdWorkoutReporter;

import analytics.EventLogger;

import obvavia.ObvaViaAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.HistoryItem;
import base.ListItem;
import model.WorkoutStats;

import org.greenrobot.eventbus.ThreadMode;

import events.LogoutEvent;
import events.RefreshEvent;
import events.TabEvent;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWHistoryActivity;
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppContextUtils;
import locale.LocaleHelper;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils;
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.Receiver;
import yoga.beginners.workout.dailyyoga.weightloss.views.MyNestedScrollView;

public class WorkoutReportFragment extends BaseFragment {
    /**
     * Anchor passed to getHistoryPage as the stop item. updateLastEntry sets it to the last
     * HistoryItem loaded, and it is cleared before each background reload.
     */
    private HistoryItem lastEntry;
    /**
     * Backing list shared by reference with ObvaViaAdapter, so it is only ever cleared and
     * refilled, never replaced; a new list would not reach the adapter.
     */
    private List<ListItem> historyItems = new ArrayList<>();
    private RecyclerView historyRecyclerView;
    private ObvaViaAdapter historyAdapter;
    private TextView totalWorkoutsTv;
    private TextView totalCaloriesTv;
    private TextView totalTimesTv;
    private TextView workoutTextTv;
    private TextView workoutTextTvV2;
    private TextView viewAllTv;
    private RelativeLayout historyLayout;
    private RelativeLayout calendarLayout;
    private CalendarView calendarView;
    /**
     * Despite its name, it only makes sure the calendar-rendered event is logged once per fragment
     * instance; nothing resets it.
     */
    private boolean syncing = false;
    private TextView reportDurationTv;
    private TextView reportDurationTvV2;
    private TextView reportCaloriesTv;
    private TextView reportCaloriesTvV2;
    private MyNestedScrollView reportScrollView;
    private TextView totalWorkoutsTvV2;
    private TextView totalCaloriesTvV2;
    private TextView totalTimesTvV2;
    private TextView selectDateTv;

    private final int PAGE_SIZE = 10; // 初始及每页数量
    private int pageIndex = 0; // 当前页码
    private boolean loadingMore = false; // 是否正在加载

    /**
     * Set when a load-more page comes back empty, which blocks further loadMore calls until reload
     * clears it.
     */
    private boolean noMoreItems = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncEvent(SyncEvent event) {
        // Only the Completed subtype triggers a refresh; other SyncEvent kinds are ignored.
        if (event instanceof SyncEvent.Completed) {
            refreshAll();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        refreshAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChangeEvent(TabEvent event) {
        // Logs the prompt only when the event names tab 2 and this fragment is attached and its
        // own tab is selected.
        if (event.getTab() == 2 && isAdded() && isTabSelected()) {
            showCalendarPrompt();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        refreshAll();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration in onAttach is paired with unregister in onDetach, so events can arrive
        // while no view exists; refreshAll checks isAdded first.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroyView() {
        // The adapter's popup is dismissed before the view hierarchy is torn down.
        if (historyAdapter != null) historyAdapter.dismissPopup();
        super.onDestroyView();
        // Matches the registerDateReceiver call at the end of initView, so the receiver only lives
        // as long as the view.
        unregisterDateReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible && isAdded()) {
            // Only re-sets-up the calendar when it reports notLaidOut, rather than on every
            // visibility change.
            refreshCalendarIfVisible();
        }
    }

    /**
     * 刷新
     */
    public void refreshAll() {
        if (!isAdded()) {
            return;
        }

        // The calendar is redrawn, then history paging restarts on a background thread, then both
        // totals rows are refilled synchronously.
        refreshCalendar();
        reload();
        updateStats();
    }

    private void refreshCalendar() {
        if (calendarView != null) {
            calendarView.setup(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 刷新历史记录
        if (historyAdapter != null) {
            // Rebinds the existing rows with the current contents of historyItems; no data is
            // refetched here.
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindViews() {
        historyRecyclerView = findView(R.id.workout_history_recyclerview);
        totalWorkoutsTv = findView(R.id.text_total_workouts);
        totalCaloriesTv = findView(R.id.text_total_calories);
        totalTimesTv = findView(R.id.text_total_times);
        workoutTextTv = findView(R.id.tv_workout_text);
        workoutTextTvV2 = findView(R.id.tv_workout_text_v2);
        viewAllTv = findView(R.id.view_all_tv);
        historyLayout = findView(R.id.history_rel);
        calendarLayout = findView(R.id.calendar_rel);
        reportDurationTv = findView(R.id.report_duration_tv);
        reportDurationTvV2 = findView(R.id.report_duration_tv_v2);
        reportCaloriesTv = findView(R.id.report_calories_tv);
        reportCaloriesTvV2 = findView(R.id.report_calories_tv_v2);
        reportScrollView = findView(R.id.report_scroll_view);
        totalWorkoutsTvV2 = findView(R.id.text_total_workouts_v2);
        totalCaloriesTvV2 = findView(R.id.text_total_calories_v2);
        totalTimesTvV2 = findView(R.id.text_total_times_v2);
        selectDateTv = findView(R.id.tv_select_date);
        // Text sizes are applied only after every label it touches has been bound.
        applyTextSizes();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_calendar;
    }

    @Override
    public void onLayoutReady() {

    }

    @Override
    public void setListeners() {
        // Opens the full history screen and logs two analytics events.
        viewAllTv.setOnClickListener(v -> {
            LWHistoryActivity.launch(getActivity(), false);
            EventLogger.logEvent(getContext(), StringDecoder.decode("", ""), "");
            EventLogger.logEvent(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        });
    }

    @Override
    public void initView() {
        calendarView = new CalendarView(calendarLayout);
        calendarView.setDataProvider(new CalendarView.DataProvider() {
            @Override
            public HashMap<String, Object> fetchData(Long startOfMonth, Long endOfMonth) {
                // DataProvider must return a HashMap, so the reporter's map is copied entry by
                // entry. If an exception is thrown, whatever was copied so far (possibly nothing)
                // is returned and the calendar draws without those days.
                HashMap<String, Object> resultMap = new HashMap<>();
                try {
                    Map<String, Object> dayStats = TdWorkoutReporter.getStatsBetween(requireContext(), startOfMonth, endOfMonth);
                    for (Map.Entry<String, Object> entry : dayStats.entrySet()) {
                        resultMap.put(entry.getKey(), entry.getValue());
                    }
                } catch (Exception e) {
                    ErrorReporter.INSTANCE.log(e, StringDecoder.decode("", ""));
                }
                return resultMap;
            }

            @Override
            public void onDaySelected(CalendarDay day) {
                try {
                    // Fills the second totals row for the tapped day before changing the date
                    // label. If either step throws, the error is logged and the label keeps its
                    // old date.
                    updateCalendarStats(day.toMillis());
                    String date = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault()).format(new Date(day.toMillis()));
                    selectDateTv.setText(date);
                } catch (Exception e) {
                    ErrorReporter.INSTANCE.log(e, StringDecoder.decode("", ""));
                }
            }
        });
        calendarView.setChangeListener(new CalendarView.ChangeListener() {
            @Override
            public void onRendered() {
                if (!syncing) {
                    EventLogger.logEvent(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    syncing = true;
                }
            }
        });

        // The list does not scroll by itself. The outer scroll view moves it, and that view's
        // bottom check below drives paging.
        ViewCompat.setNestedScrollingEnabled(historyRecyclerView, false);

        reportScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // 滚动到底部
            if (scrollY + v.getHeight() >= v.getChildAt(0).getHeight()) {
                loadMore();
            }
        });

        // This first history load runs synchronously on the UI thread; later refreshes use
        // reload's background thread.
        loadHistory();
        refreshCalendar();
        updateStats();
        registerDateReceiver();
    }

    private void loadHistory() {

        if (isAdded() && getContext() != null) {
            // An empty dst makes loadPage start its type-1 count at zero; pageIndex is 0 here.
            List<ListItem> items = loadPage(getContext(), new ArrayList<>(), lastEntry, pageIndex);
            updateLastEntry(items);
            historyItems.clear();
            historyItems.addAll(items);
        }

        // The history section is hidden when nothing loaded, even when the fragment is not
        // attached and the list stays as it was.
        updateEmptyState(historyItems);
        setupHistoryList();
    }

    private void setupHistoryList() {
        // A new adapter is created over historyItems each time this runs, which replaces any
        // adapter set before.
        historyAdapter = new ObvaViaAdapter(historyItems, getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        historyRecyclerView.setLayoutManager(layoutManager);
        historyRecyclerView.setAdapter(historyAdapter);
    }

    private DateChangeReceiver dateChangeReceiver = new DateChangeReceiver();

    private void registerDateReceiver() {
        IntentFilter filter = new IntentFilter();
        // The three actions come from decoded strings; any one of them leads to refreshAll.
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));

        if (getContext() != null) {
            // Registered as not exported, so only broadcasts allowed by that flag reach it.
            AppContextUtils.registerReceiverCompat(getContext(), dateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }


    class DateChangeReceiver extends Receiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // The base Receiver handles the intent first, then the whole report is refreshed.
            refreshAll();
        }
    }

    private void unregisterDateReceiver() {
        // Skipped when the fragment has no context; otherwise it undoes the registration made in
        // initView.
        if (getContext() != null && dateChangeReceiver != null) {
            getContext().unregisterReceiver(dateChangeReceiver);
        }
    }

    private void showCalendarPrompt() {
        // Logs only once the calendar has rendered, so a tab switch before rendering records
        // nothing.
        if (null != calendarView && calendarView.isRendered()) {
            EventLogger.logEvent(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * Fetches one page, counts type-1 items already in dst, then copies new items until the
     * running type-1 count reaches 3, leaving out the item that reaches it. With dst holding one
     * type-1 item and page types [0,1,0,1,0], the count becomes 2 at the second item and 3 at the
     * fourth, so three items are returned.
     */
    private List<ListItem> loadPage(Context context, List<ListItem> dst, HistoryItem stop, int page) {
        List<ListItem> tmp = TdWorkoutReporter.getHistoryPage(context, stop, page, PAGE_SIZE);

        int count = 0;

        for (ListItem d : dst) {
            if (d.getType() == 1) count++;
        }

        List<ListItem> newItems = new ArrayList<>();

        for (ListItem d : tmp) {
            if (d.getType() == 1) {
                count++;
            }

            // 已有与新增中类型为 1 的条目累计到第 3 个时停止
            if (count == 3) {
                break;
            }

            newItems.add(d);
        }

        return newItems;
    }

    private void updateLastEntry(List<ListItem> items) {
        if (items == null || items.size() <= 0) {
            return;
        }

        // Walks backward so the anchor is the newest HistoryItem in the list. If the list holds no
        // HistoryItem, lastEntry is left as it was.
        for (int i = items.size() - 1; i >= 0; --i) {
            ListItem item = items.get(i);
            if (item instanceof HistoryItem) {
                lastEntry = (HistoryItem) item;
                break;
            }
        }
    }

    private void reload() {
        if (historyItems == null) {
            return;
        }

        // Paging state is reset on the calling thread before the fetch starts, so a scroll during
        // the reload begins again from page 0.
        pageIndex = 0;
        loadingMore = false;
        noMoreItems = false;

        new Thread(() -> loadInitialInBackground()).start();
    }

    private void loadMore() {
        // Stops repeated triggers while a page is in flight, after the end was reached, or once
        // detached.
        if (loadingMore || noMoreItems || !isAdded() || getContext() == null) return;
        loadingMore = true;
        // Incremented before the fetch; onMorePageLoaded undoes this when the page is empty.
        pageIndex += 1;

        // The context is captured on the UI thread because the fragment may detach before the
        // worker thread runs.
        Context context = getContext();
        new Thread(() -> loadMoreInBackground(context)).start();
    }

    private void loadMoreInBackground(Context context) {
        // The page argument passed here is pageIndex*PAGE_SIZE, so the first load-more passes 10.
        // The type-1 cap counts the items already in historyItems.
        List<ListItem> items = loadPage(context, historyItems, lastEntry, pageIndex*PAGE_SIZE);

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onMorePageLoaded(items));
        } else {
            // With no activity to post to, the flag is cleared so a later scroll can try again;
            // pageIndex stays advanced.
            loadingMore = false;
        }
    }

    private void onMorePageLoaded(List<ListItem> items) {
        if (isAdded()) {
            if (!items.isEmpty()) {
                // Items are appended to the shared list, then the anchor is moved to the newest
                // HistoryItem across the whole list.
                historyItems.addAll(items);
                updateLastEntry(historyItems);
                historyAdapter.notifyDataSetChanged();
            } else {
                // An empty page undoes the increment and marks the end of the history.
                pageIndex--;
                noMoreItems = true;
            }
        }
        // Cleared in every case, including when detached, so paging is never stuck as busy.
        loadingMore = false;
    }

    private void loadInitialInBackground() {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        lastEntry = null; // 重置锚点

        List<ListItem> setItems = null;

        // pageIndex is 0 here because reload reset it before starting this thread.
        setItems = loadPage(getContext(), new ArrayList<>(), lastEntry, pageIndex);

        updateLastEntry(setItems);

        if (getActivity() != null) {
            List<ListItem> finalSetItems = setItems;
            // The list is applied on the UI thread because historyItems and the adapter belong to
            // the view.
            getActivity().runOnUiThread(() -> onInitialLoaded(finalSetItems));
        }
    }

    private void onInitialLoaded(List<ListItem> setItems) {
        if (isAdded()) {
            // The empty check uses the new list before it is copied into historyItems.
            updateEmptyState(setItems);
            historyItems.clear();
            historyItems.addAll(setItems);
            historyAdapter.notifyDataSetChanged();
        }
    }

    private void refreshCalendarIfVisible() {
        if (calendarView == null) {
            return;
        }
        // notLaidOut is read directly from the calendar to decide whether a redraw is needed.
        if (calendarView.notLaidOut) {
            refreshCalendar();
        }
    }

    private void updateEmptyState(List<ListItem> items) {
        if (items.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateStats() {
        WorkoutStats stats = TdWorkoutReporter.getTotalStats(getActivity());
        int totalWorkouts = stats.workoutCount;
        // The singular string is used only for exactly one workout; zero and larger counts use the
        // plural.
        if (totalWorkouts <= 1 && 0 != totalWorkouts) {
            workoutTextTv.setText(getResources().getString(R.string.workout));
        } else {
            workoutTextTv.setText(getResources().getString(R.string.workouts));
        }
        long totalHour = stats.totalTime;
        double calories = stats.calories;

        totalWorkoutsTv.setText(String.valueOf(totalWorkouts));
        totalCaloriesTv.setText(String.valueOf(MathUtils.roundOneDecimal(calories)));
        // totalTime is divided by 1000 before formatting, so 90000 becomes 90; the cast to int
        // happens after that division.
        totalTimesTv.setText(WorkoutUtils.formatDuration((int) (totalHour / 1000)) + "");

        // Each refresh resets the date label and the second totals row to the current moment,
        // dropping any earlier calendar selection.
        long todayStart = System.currentTimeMillis();
        String todayDate = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault()).format(new Date(todayStart));
        selectDateTv.setText(todayDate);
        updateCalendarStats(todayStart);
    }

    private void updateCalendarStats(long dateMillis) {
        WorkoutStats stats = TdWorkoutReporter.getStatsForDay(getActivity(), dateMillis);
        int totalWorkouts = stats.workoutCount;
        // Same rule as the lifetime row: only exactly one workout takes the singular string.
        if (totalWorkouts <= 1 && 0 != totalWorkouts) {
            workoutTextTvV2.setText(getResources().getString(R.string.workout));
        } else {
            workoutTextTvV2.setText(getResources().getString(R.string.workouts));
        }

        long totalHour = stats.totalTime;
        double calories = stats.calories;

        totalWorkoutsTvV2.setText(String.valueOf(totalWorkouts));
        totalCaloriesTvV2.setText(String.valueOf(MathUtils.roundOneDecimal(calories)));
        totalTimesTvV2.setText(WorkoutUtils.formatDuration((int) (totalHour / 1000)) + "");
    }

    private void applyTextSizes() {
        if (!isAdded() || getContext() == null) return;
        // The smaller size applies only when the font scale is large and the language code equals
        // the decoded string; otherwise the layout sizes stay.
        if (FontScaleUtils.INSTANCE.isLargeFontScale(getContext()) && StringDecoder.decode("", "").equals(LocaleHelper.INSTANCE.getLanguageCode(getContext()))) {
            // One size, taken from the sp_10 dimension, is applied to all six duration, workout
            // and calorie labels in both rows.
            float textSize = DensityUtils.getDimen(getContext(), R.dimen.sp_10);
            reportDurationTv.setTextSize(textSize);
            reportDurationTvV2.setTextSize(textSize);
            workoutTextTv.setTextSize(textSize);
            workoutTextTvV2.setTextSize(textSize);
            reportCaloriesTv.setTextSize(textSize);
            reportCaloriesTvV2.setTextSize(textSize);
        }
    }


}
