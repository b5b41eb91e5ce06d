/*
 * Shows workouts as pages of a ViewPager, one page for each inner array of the ids grid. The
 * constructor wires the views and adapter, then hands loadWorkouts to
 * WorkoutProgressUtils.postTask. loadWorkouts resolves the ids row by row and posts showData to a
 * main-looper handler, which tags the pager and passes the pages to WorkoutPagerAdapter. Card taps
 * come back through onItemClick and open the workout intro; the "all" button opens
 * ExploreMoreWorkoutsActivity for this type.
 */
package app.explore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.common.StringDecoder;

import workouts.Analytics;

import app.settings.WorkoutProgressUtils;

import app.ui.WorkoutPagerAdapter;

import analytics.EventLogger;

import com.google.gson.avo.module.WorkoutData;

import java.util.ArrayList;
import java.util.List;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.activity.ExploreMoreWorkoutsActivity;
import yoga.beginners.workout.dailyyoga.weightloss.utils.AutoSizeNoScrollViewPager;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils;

public class HorizontalListHolder {
    private final View view;
    private final Context context;

    private boolean showAll;
    private String title;
    private final int type;

    WorkoutPagerAdapter adapter;

    /**
     * Outer index is the page and inner index the position within it; the array is kept as passed
     * in, not copied.
     */
    private long[][] ids;
    AutoSizeNoScrollViewPager viewPager;
    TextView allButton;

    /**
     * Counts every id visited in loadWorkouts, including ids with no data: for {{1,2},{3}} it ends
     * at 3.
     */
    int index = 0;
    Handler handler;

    public HorizontalListHolder(View view, int type, long[][] ids, boolean showAll, String title) {
        this.ids = ids;
        this.type = type;
        this.showAll = showAll;
        this.title = title;
        this.view = view;
        this.context = view.getContext();
        initViews();
        startLoading();
    }

    private void onWorkoutId(Long id) {
    }

    /**
     * Same prefix-plus-position scheme as in BaseHorizontalList, but over a different set of
     * types; an unmatched type gives an empty label.
     */
    private String buildLabel(int type, int index) {
        String eventLabel = "";
        if (type == 814) {
            eventLabel = StringDecoder.decode("", "") + index;
        } else if (type == 816) {
            eventLabel = StringDecoder.decode("", "") + index;
        } else if (type == 818 || type == 823) {
            eventLabel = StringDecoder.decode("", "") + index;
        } else if (type == 821) {
            eventLabel = StringDecoder.decode("", "") + index;
        }

        return eventLabel;
    }

    private void startLoading() {
        WorkoutProgressUtils.postTask(this::loadWorkouts);
    }

    /**
     * The handler is created here, and the constructor calls this before startLoading, so it
     * exists by the time loadWorkouts posts.
     */
    private void initViews() {
        viewPager = view.findViewById(R.id.vp_grid_list);
        viewPager.setScrollable(true);
        allButton = view.findViewById(R.id.tv_horizontal_item_all);
        TextView titleView = view.findViewById(R.id.tv_horizontal_item_title);
        titleView.setText(title);
        adapter = new WorkoutPagerAdapter(context, this::onItemClick);
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(StringDecoder.decode("", ""));
                logEvent(StringDecoder.decode("", ""));
                ExploreMoreWorkoutsActivity.start(context, type, StringDecoder.decode("", ""), 2);
            }
        });

        handler = new Handler(Looper.getMainLooper());
        if (showAll) {
            allButton.setVisibility(View.VISIBLE);
        } else {
            allButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the total id count from loadWorkouts on the pager as its tag, then gives the grouped
     * workouts to the adapter.
     */
    private void showData(List<List<WorkoutData>> listList) {
        viewPager.setTag(index);
        adapter.setWorkouts(listList);
    }

    /**
     * Each row of ids adds a list even when none of its ids resolve, so page count always equals
     * ids.length and a page may be empty.
     */
    private void loadWorkouts() {
        List<List<WorkoutData>> workoutsHolder = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            List<WorkoutData> workouts = new ArrayList<>();
            workoutsHolder.add(workouts);
            for (int j = 0; j < ids[i].length; j++) {
                index++;
                addWorkout(workouts, ids[i][j]);
            }
        }
        handler.post(() -> showData(workoutsHolder));
    }

    /**
     * The view's context must be an Activity here, since it is cast without a check.
     */
    private void onItemClick(WorkoutData workoutData, int index) {
        openWorkout((Activity) context, workoutData, index);
    }

    private void addWorkout(List<WorkoutData> list, long id) {
        WorkoutData wk = Analytics.getWorkoutData(context, id);
        if (wk != null) {
            list.add(wk);
        }
    }

    /**
     * Logs the position event and two fixed events before launching the intro with the label for
     * this type and position.
     */
    private void openWorkout(Activity activity, WorkoutData workoutData, int itemPosition) {
        if (activity == null || workoutData == null) return;
        onWorkoutId(workoutData.getId());
        trackItem(type, itemPosition);
        logEvent(StringDecoder.decode("", ""));
        logEvent(StringDecoder.decode("", ""));
        String label = buildLabel(type, itemPosition);
        WorkoutUtils.launchWorkoutIntro(activity, workoutData, type,
                StringDecoder.decode("", ""), label, 2);
    }

    private void trackItem(int type, int position) {
        String label = buildLabel(type, position);
        EventLogger.logEvent(context, StringDecoder.decode("", ""), label + StringDecoder.decode("", ""));
    }

    private void logEvent(String ev) {
        EventLogger2.INSTANCE.logGroupEleven(ev);
        EventLogger2.INSTANCE.logGroupTwelve(ev);
    }

    /**
     * Only asks the adapter to redraw its current data; a null adapter is skipped.
     */
    public void releaseAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
