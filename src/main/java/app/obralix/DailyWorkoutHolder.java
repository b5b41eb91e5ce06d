/*
 * Shows up to two workouts in a vertical list and opens a workout intro when one is long-pressed.
 * initViews wires the list, the adapter and a main-thread Handler, then starts a background load.
 * loadWorkouts fetches one of two fixed id pairs, chosen by RemoteConfigStore, and posts the
 * result to refreshAdapter only when its string form differs from the previous load. A long-press
 * goes through launchWorkout, which logs two events and then calls
 * WorkoutUtils.launchWorkoutIntro; recyclerView must already be set by bindViews when initViews
 * runs.
 */
package app.obralix;

import com.drakeet.multitype.MultiTypeAdapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback3.RecyclerItemListener;
import app.adapter.DailyWorkoutAdapter;
import app.common.StringDecoder;
import app.settings.WorkoutProgressUtils;
import app.ui.widgets.BaseViewHolder2;

import analytics.EventLogger;

import com.google.gson.avo.module.WorkoutData;

import java.util.ArrayList;
import java.util.List;

import workouts.Analytics;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2;

public class DailyWorkoutHolder extends BaseViewHolder2 {

    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    private Handler handler;
    /**
     * Starts as an empty string, which no ArrayList.toString result equals (an empty list gives
     * "[]"), so the first load always posts to the adapter.
     */
    private String lastSnapshot = "";

    public DailyWorkoutHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindViews() {
        recyclerView = rootView.findViewById(R.id.daily_grid_recycler);
    }

    @Override
    protected void initViews() {

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The inner list hands scroll gestures to its parent rather than scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new MultiTypeAdapter();

        adapter.register(
                WorkoutData.class,
                new DailyWorkoutAdapter(new RecyclerItemListener<WorkoutData>() {

                    @Override
                    public void onItemLongClick(WorkoutData item, int position) {

                        // The launch path needs an Activity, so with any other context a
                        // long-press does nothing, not even the log call.
                        if (!(context instanceof Activity)) {
                            return;
                        }

                        EventLogger2.INSTANCE.logGroupEleven(
                                StringDecoder.decode("", "")
                        );

                        launchWorkout((Activity) context, item);
                    }

                    // Taps are ignored; only a long-press opens a workout.
                    @Override
                    public void onItemClick(WorkoutData item, int position, View view) {
                    }
                })
        );

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new SpacingDecoration(
                        context.getResources()
                                .getDimension(
                                        R.dimen.dp_10
                                )
                )
        );

        // Bound to the main looper because loadWorkouts runs on a worker thread and adapter
        // updates must happen on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        loadInBackground();
    }

    public void reload() {
        loadInBackground();
    }

    private void loadInBackground() {
        new Thread(this::loadWorkouts).start();
    }

    private void loadWorkouts() {

        List<WorkoutData> list = new ArrayList<>();

        // With no context nothing is fetched and the adapter keeps its current items.
        if (context == null) {
            return;
        }

        // Only one pair is loaded per call; the order of the two calls sets the display order, for
        // example 747 above 746.
        if (RemoteConfigStore.INSTANCE.isSessionPrimary(context)) {

            addWorkoutIfAvailable(list, 747);
            addWorkoutIfAvailable(list, 746);

        } else {

            addWorkoutIfAvailable(list, 651);
            addWorkoutIfAvailable(list, 652);
        }

        // Whether two loads count as equal depends on WorkoutData's toString output; with two
        // fetched items the snapshot has the form "[a, b]".
        String snapshot = list.toString();

        // Skip the UI update when the list has not changed
        if(snapshot.equals(lastSnapshot)){

            lastSnapshot = snapshot;
            return;
        }

        lastSnapshot = snapshot;

        handler.post(() -> refreshAdapter(list));
    }

    private void addWorkoutIfAvailable(List<WorkoutData> list,
                                       long id) {

        WorkoutData data =
                Analytics.getWorkoutData(
                        context,
                        id
                );

        // Ids with no data are skipped, so the list can end up with zero, one or two items.
        if (data != null) {
            list.add(data);
        }
    }

    private void refreshAdapter(List<WorkoutData> list) {

        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    private void launchWorkout(Activity activity,
                               WorkoutData data) {

        if (activity == null || data == null) {
            return;
        }

        // Two separate events are logged for each launch, both keyed on the same id, before the
        // intro opens.
        logEventForId(data.getId());
        trackWorkoutStart(data.getId());

        WorkoutUtils.launchWorkoutIntro(
                activity,
                data,
                1,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                1);
    }

    private void trackWorkoutStart(long workoutId) {

        String eventName = "";

        // Ids 651 and 747 share one event name and 652 and 746 share another; for example 746
        // takes the second branch. Any other id leaves eventName empty and the method returns
        // without logging.
        if (workoutId == 651 ||
                workoutId == 747) {

            eventName =
                    StringDecoder.decode(
                            "",
                            ""
                    );

        } else if (workoutId == 652 ||
                workoutId == 746) {

            eventName =
                    StringDecoder.decode(
                            "",
                            ""
                    );
        }

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // The logged value is the chosen event name followed by a fixed decoded suffix.
        EventLogger.logEvent(
                context,
                StringDecoder.decode(
                        "",
                        ""
                ),
                eventName + StringDecoder.decode(
                        "",
                        ""
                )
        );
    }


    /**
     * The comparisons unbox id, so a null id would throw NullPointerException; an id outside the
     * four listed values logs nothing.
     */
    private void logEventForId(Long id) {

        if (id == 651) {

            EventLogger.logEvent(
                    context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            );

        } else if (id == 652) {

            EventLogger.logEvent(
                    context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            );

        } else if (id == 747) {

            EventLogger.logEvent(
                    context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            );

        } else if (id == 746) {

            EventLogger.logEvent(
                    context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            );
        }
    }
}
