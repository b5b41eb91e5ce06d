/*
 * Shows a two-column grid of workout cards for one explore module. It picks one of two fixed sets
 * of four workout ids using WorkoutProgressUtils.isMale, looks each id up on a worker thread, and
 * posts the resulting list to the main thread to replace the adapter's items. Long-pressing a card
 * logs analytics events and opens WorkoutListActivity with a key resolved from the workout id. The
 * "more" button opens DisSearchActivity. initViews and then initData must run before refresh,
 * because initData creates the adapter and the main-thread handler that the worker thread posts
 * through.
 */
package app.explore4;

import app.adapter.DoubleCardAdapter;

import analytics.EventLogger;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ui.DisSearchActivity;
import com.google.gson.avo.module.WorkoutListData;

import app.common.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import listener.ClickListener;

import com.drakeet.multitype.MultiTypeAdapter;

import app.callback3.RecyclerItemListener;

import app.settings.WorkoutProgressUtils;

import app.state.AppState;

import app.ui.widgets.BaseViewHolder2;

import workouts.Analytics;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.activity.WorkoutListActivity;
import yoga.beginners.workout.dailyyoga.weightloss.adapter.DisSearchAdapter;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2;

public class ExploreModuleViewHolder extends BaseViewHolder2 {
    private MultiTypeAdapter adapter;
    private RecyclerView exploreRecycler;
    /**
     * Bound to the main looper in initData. buildWorkoutList runs on a plain thread and hands the
     * finished list to the adapter only through this handler.
     */
    private Handler handler;
    /**
     * Holds the toString of the last list posted to the adapter; buildWorkoutList compares against
     * it to skip reposting a list with the same text. It starts empty, and a non-empty ArrayList
     * prints with brackets, so the first non-empty list is always posted.
     */
    private String lastListKey = "";
    private TextView moreButton;
    private TextView moduleTitle;

    public ExploreModuleViewHolder(View view) {
        super(view);
    }

    /**
     * The three static helpers forward to private instance methods and are called from the
     * anonymous item listener in initData with this holder passed in.
     */
    static void callLogWorkoutEvent(ExploreModuleViewHolder holder, int workoutid) {
        holder.logWorkoutEvent(workoutid);
    }

    static String callResolveWorkoutKey(ExploreModuleViewHolder holder, WorkoutListData data) {
        return holder.resolveWorkoutKey(data);
    }

    static void callShowWorkoutStatus(ExploreModuleViewHolder holder, WorkoutListData data) {
        holder.showWorkoutStatus(data);
    }

    /**
     * The int id is widened to long and matched against the eight ids 578 to 585. Each match logs
     * one event, then a second one if AppState reports isFirstLaunch, or otherwise a third one if
     * hasShownIntro is set. Any other id logs nothing, so at most two events are logged per call.
     */
    private void logWorkoutEvent(int workoutid) {
        long id = workoutid;
        if (id == 582L) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (AppState.getInstance().isFirstLaunch) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (AppState.getInstance().hasShownIntro) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } else if (id == 583L) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (AppState.getInstance().isFirstLaunch) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (AppState.getInstance().hasShownIntro) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } else if (id == 584L) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (AppState.getInstance().isFirstLaunch) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (AppState.getInstance().hasShownIntro) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } else if (id == 585L) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (AppState.getInstance().isFirstLaunch) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (AppState.getInstance().hasShownIntro) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } else if (id == 578L) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (AppState.getInstance().isFirstLaunch) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (AppState.getInstance().hasShownIntro) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } else if (id == 579L) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (AppState.getInstance().isFirstLaunch) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (AppState.getInstance().hasShownIntro) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } else if (id == 580L) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (AppState.getInstance().isFirstLaunch) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (AppState.getInstance().hasShownIntro) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } else if (id == 581L) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (AppState.getInstance().isFirstLaunch) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (AppState.getInstance().hasShownIntro) {
                EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    }

    /**
     * Maps a workout id to a key by grouping ids. 578 has its own key; 580 and 584 share one; 581
     * and 585 share one; 579 and 583 share one. Every other id, including 582, falls through to
     * the last branch. For example, id 584 fails the 578 test and matches the second branch.
     */
    private String resolveWorkoutKey(WorkoutListData workoutListData) {
        long id = workoutListData.id;
        return id == 578L ? StringDecoder.decode("", "") : id == 580L || id == 584L ? StringDecoder.decode("", "") : id == 581L || id == 585L ? StringDecoder.decode("", "") : (id == 579L || id == 583L) ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
    }

    /**
     * Derives a label from the key that resolveWorkoutKey returns and logs it with a fixed suffix.
     */
    private void showWorkoutStatus(WorkoutListData workoutListData) {
        String typeName = resolveWorkoutKey(workoutListData);
        String str;
        // The checks run in order and the first equal constant wins. Objects.equals keeps a null
        // key from throwing.
        if (Objects.equals(typeName, StringDecoder.decode("", ""))) {
            str = StringDecoder.decode("", "");
        } else if (Objects.equals(typeName, StringDecoder.decode("", ""))) {
            str = StringDecoder.decode("", "");
        } else if (Objects.equals(typeName, StringDecoder.decode("", ""))) {
            str = StringDecoder.decode("", "");
        } else if (Objects.equals(typeName, StringDecoder.decode("", ""))) {
            str = StringDecoder.decode("", "");
        } else {
            str = Objects.equals(typeName, StringDecoder.decode("", "")) ?
                    StringDecoder.decode("", "") : "";
        }
        // When no constant matched, str is empty and nothing is logged.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        EventLogger.logEvent(context, StringDecoder.decode("", ""), str + StringDecoder.decode("", ""));
    }

    /**
     * Replaces the whole item list and rebinds every visible card. It is reached only through
     * handler.post, so the adapter is changed on the main thread.
     */
    private void updateAdapterData(List filemaps) {
        this.adapter.setItems(filemaps);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the worker thread started by loadWorkoutsAsync. The order of the addWorkoutIfPresent
     * calls sets the order of the cards in the grid. Ids whose data is missing are skipped, so the
     * grid can show fewer than four cards.
     */
    private void buildWorkoutList() {
        ArrayList arrayList = new ArrayList();
        Context context = this.context;
        // The holder may not have a context yet; in that case nothing is loaded or posted.
        if (context == null) {
            return;
        }
        if (WorkoutProgressUtils.isMale(context)) {
            addWorkoutIfPresent(arrayList, 584L);
            addWorkoutIfPresent(arrayList, 583L);
            addWorkoutIfPresent(arrayList, 585L);
            addWorkoutIfPresent(arrayList, 582L);
        } else {
            addWorkoutIfPresent(arrayList, 580L);
            addWorkoutIfPresent(arrayList, 579L);
            addWorkoutIfPresent(arrayList, 581L);
            addWorkoutIfPresent(arrayList, 578L);
        }
        // An empty result leaves the adapter and lastListKey untouched, so any cards shown earlier
        // stay on screen.
        if (arrayList.size() == 0) {
            return;
        }
        // A list with the same text as the last posted one is not posted again, which avoids a
        // needless full rebind.
        if (arrayList.toString().equals(this.lastListKey)) {
            this.lastListKey = arrayList.toString();
            return;
        }
        this.lastListKey = arrayList.toString();
        // The lambda keeps the local list, and the adapter update runs later on the main looper.
        this.handler.post(() -> updateAdapterData(arrayList));
    }

    /**
     * Appends the data for workoutId only when Analytics returns non-null; a missing workout is
     * dropped without notice.
     */
    private void addWorkoutIfPresent(List<WorkoutListData> list, long workoutId) {
        WorkoutListData data = Analytics.getWorkoutListData(context, workoutId);
        if (data != null) {
            list.add(data);
        }
    }

    /**
     * Each call starts a new thread that builds the list once; nothing cancels or joins it.
     */
    private void loadWorkoutsAsync() {
        new Thread(() -> { buildWorkoutList(); }).start();
    }

    /**
     * Looks up the title, grid and "more" views in rootView; initData dereferences all three, so
     * this must run first.
     */
    @Override
    protected void initViews() {
        this.moduleTitle = (TextView) this.rootView.findViewById(R.id.explore_module_tv);
        this.exploreRecycler = (RecyclerView) this.rootView.findViewById(R.id.explore_recycler);
        this.moreButton = (TextView) this.rootView.findViewById(R.id.more_tv);
    }

    /**
     * Sets up the title, the more button and the grid, then starts the first load as the last
     * step.
     */
    @Override
    protected void initData() {
        this.moduleTitle.setText(R.string.body_focus);
        this.moreButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                DisSearchActivity.start((Activity) ExploreModuleViewHolder.this.context, "", false, new HashMap(), new HashMap(), DisSearchAdapter.class);
            }
        });
        // Two spans give the two-column grid; with nested scrolling off, this RecyclerView does
        // not take part in nested scrolling with a scrolling parent.
        this.exploreRecycler.setLayoutManager(new GridLayoutManager(this.context, 2));
        this.exploreRecycler.setNestedScrollingEnabled(false);
        MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter();
        this.adapter = multiTypeAdapter;
        // WorkoutListData items are drawn by DoubleCardAdapter. A plain click does nothing; all
        // work happens on a long press.
        multiTypeAdapter.register(WorkoutListData.class, new DoubleCardAdapter(new RecyclerItemListener<WorkoutListData>() {
            @Override
            public void onItemClick(WorkoutListData workoutListData, int n, View view) {
            }

            // Logs the per-id events and the label event, logs a click, then opens the workout
            // list with the resolved key. The cast of id to int assumes the id fits in an int, as
            // 578 to 585 do.
            @Override
            public void onItemLongClick(WorkoutListData workoutListData, int n) {
                ExploreModuleViewHolder.callLogWorkoutEvent(ExploreModuleViewHolder.this, (int) workoutListData.id);
                ExploreModuleViewHolder.callShowWorkoutStatus(ExploreModuleViewHolder.this, workoutListData);
                EventLogger2.INSTANCE.logClick(StringDecoder.decode("", ""));
                Context context = ExploreModuleViewHolder.this.context;
                // The list screen is started only when the context is an Activity; otherwise the
                // events are still logged.
                if (context instanceof Activity) {
                    WorkoutListActivity.startWorkoutList((Activity) context, workoutListData, callResolveWorkoutKey(ExploreModuleViewHolder.this, workoutListData), 1);
                }
            }
        }));
        this.exploreRecycler.setAdapter(this.adapter);
        // Span count 2 matches the GridLayoutManager. getDimension returns pixels as a float,
        // which the cast truncates to int.
        this.exploreRecycler.addItemDecoration(new GridSpacingItemDecoration(2, (int) this.context.getResources().getDimension(R.dimen.dp_16), (int) this.context.getResources().getDimension(R.dimen.dp_11), false));
        // Must be created before loadWorkoutsAsync, because the worker thread posts through it.
        this.handler = new Handler(Looper.getMainLooper());
        loadWorkoutsAsync();
    }

    /**
     * Reloads on a new thread; the adapter changes only if the rebuilt list prints differently
     * from the last posted one.
     */
    public void refresh() {
        loadWorkoutsAsync();
    }
}
