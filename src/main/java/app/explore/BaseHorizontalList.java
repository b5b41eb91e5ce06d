/*
 * Builds a titled, horizontally scrolling row of workout cards inside a given view. The
 * constructor copies the id list, seeds the shared default id list and wires the RecyclerView,
 * adapter, "all" button and new-tag badge. It then hands loadWorkouts to
 * WorkoutProgressUtils.postTask. loadWorkouts turns each id into WorkoutData and posts
 * showWorkouts to a main-looper handler, which fills the adapter. Subclasses supply the layout
 * manager and the per-item offsets. Long-pressing a card or tapping the button clears this type's
 * new flag, logs events and opens another screen.
 */
package app.explore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.WorkoutCardAdapter;

import app.callback3.RecyclerItemListener;

import app.common.StringDecoder;

import workouts.Analytics;

import locale.LocaleHelper;

import com.drakeet.multitype.MultiTypeAdapter;

import app.settings.AppPrefs;
import app.settings.Prefs;
import app.settings.WorkoutProgressUtils;

import analytics.EventLogger;

import com.google.gson.avo.module.WorkoutData;

import java.util.ArrayList;
import java.util.List;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.activity.ExploreMoreWorkoutsActivity;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2;
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils;

public abstract class BaseHorizontalList {
    /**
     * Root view of the row; every child view is looked up from it, and the shared context is taken
     * from it.
     */
    private final View view;
    protected final Context context;

    private boolean showAll;
    private String title;
    private final int type;
    /**
     * Passed unchanged to the WorkoutCardAdapter constructor; this class reads it nowhere else.
     */
    private final int ids;

    /**
     * This instance's own list, filled once in the constructor; loadWorkouts walks it in order, so
     * card order follows this list.
     */
    private List<Long> workoutIds = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView allButton;
    private TextView titleView;
    private TextView nameView;

    /**
     * Main-looper handler that carries results from loadWorkouts back to the UI; it is created in
     * initViews, which must run before startLoading.
     */
    private Handler handler;
    private LinearLayout newTagLayout;
    private TextView newTextView;
    private ImageView newStarView;
    /**
     * The decoration most recently added by attachDecoration, kept so that a repeated call can
     * remove it rather than stack a second set of offsets.
     */
    private RecyclerView.ItemDecoration itemDecoration = null;

    private MultiTypeAdapter adapter;
    /**
     * Static, so one list is shared by every instance; initDefaultIds fills it only while it is
     * empty.
     */
    public static List<Long> defaultIds = new ArrayList<>();

    public static List<Long> recentIds = new ArrayList<>();

    public static List<Long> favoriteIds = new ArrayList<>();

    /**
     * A null or empty list leaves workoutIds empty, so the row gets no cards. initViews runs
     * before startLoading because loadWorkouts posts to the handler that initViews creates.
     */
    public BaseHorizontalList(View view, int type, List<Long> workoutIds, boolean showAll, int ids, String title) {
        this.workoutIds.clear();
        if (workoutIds != null && !workoutIds.isEmpty()) {
            this.workoutIds.addAll(workoutIds);
        }
        this.type = type;
        this.showAll = showAll;
        this.ids = ids;
        this.title = title;
        this.view = view;
        this.context = view.getContext();
        initDefaultIds();
        initViews();
        startLoading();
    }

    /**
     * Logs one extra event for four specific workout ids and does nothing for any other id; the
     * comparisons unbox id, so it must not be null.
     */
    private void onWorkoutId(Long id) {
        if (id == 651) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (id == 652) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (id == 747) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (id == 746) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * Picks a prefix by list type and appends the position, so types that share a branch share a
     * prefix (for example 813 and 820). For a type that matches no branch, such as 999, it returns
     * an empty label with no position attached.
     */
    private String buildLabel(int type, int position) {
        String label = "";
        if (type == 817) {
            label = StringDecoder.decode("", "") + position;
        } else if (type == 813 || type == 820) {
            label = StringDecoder.decode("", "") + position;
        } else if (type == 815 || type == 821) {
            label = StringDecoder.decode("", "") + position;
        } else if (type == 822) {
            label = StringDecoder.decode("", "") + position;
        } else if (type == 819 || type == 824) {
            label = StringDecoder.decode("", "") + position;
        } else if (type == 971 || type == 977) {
            label = StringDecoder.decode("", "") + position;
        } else if (type == 970 || type == 978) {
            label = StringDecoder.decode("", "") + position;
        }
        return label;
    }

    /**
     * Whatever thread postTask uses, the results only reach the views through the handler post at
     * the end of loadWorkouts.
     */
    private void startLoading() {
        WorkoutProgressUtils.postTask(this::loadWorkouts);
    }

    /**
     * The first instance seeds 18 ids in a fixed order; later instances find the list non-empty
     * and leave it as it is.
     */
    private static void initDefaultIds() {
        if (defaultIds.isEmpty()) {
            defaultIds.add(Long.valueOf(969));
            defaultIds.add(Long.valueOf(979));
            defaultIds.add(Long.valueOf(970));
            defaultIds.add(Long.valueOf(45L));
            defaultIds.add(Long.valueOf(1092));
            defaultIds.add(Long.valueOf(1093));
            defaultIds.add(Long.valueOf(1094));
            defaultIds.add(Long.valueOf(1156));
            defaultIds.add(Long.valueOf(1157));
            defaultIds.add(Long.valueOf(1158));
            defaultIds.add(Long.valueOf(976));
            defaultIds.add(Long.valueOf(1111));
            defaultIds.add(Long.valueOf(1125));
            defaultIds.add(Long.valueOf(1126));
            defaultIds.add(Long.valueOf(1163));
            defaultIds.add(Long.valueOf(1146));
            defaultIds.add(Long.valueOf(1141));
            defaultIds.add(Long.valueOf(75L));
        }
    }

    /**
     * The layout must contain every id looked up here, because findViewById returns null for a
     * missing id and the first call on that view would throw.
     */
    private void initViews() {
        recyclerView = view.findViewById(R.id.rv_horizontal_item_list);
        allButton = view.findViewById(R.id.tv_horizontal_item_all);
        titleView = view.findViewById(R.id.tv_horizontal_item_title);

        titleView.setText(title);

        newTagLayout = view.findViewById(R.id.new_tag_layout);
        newTextView = view.findViewById(R.id.new_tv);
        newStarView = view.findViewById(R.id.new_star_iv);
        nameView = view.findViewById(R.id.name_tv);

        // && binds tighter than ||, so the badge shows when the type is marked new, or when all
        // three debug and rating checks pass together. While the badge shows, the title is limited
        // to two lines.
        if (AppPrefs.isNewModel(context, type) || InstallationTokenLogger.INSTANCE.getDebugEnabled() && AppPrefs.isDebugEnabled(context) && Prefs.isRated(context)) {
            titleView.setMaxLines(2);
            // For right-to-left layouts the paddings are swapped, and the two views are re-added
            // in star-then-text order after removeAllViews, so they stay children of the tag
            // layout.
            if (LocaleHelper.isRtl(context)) {
                newStarView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp_4), 0, context.getResources().getDimensionPixelSize(R.dimen.dp_2), 0);
                newTextView.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp_6), 0);
                newTagLayout.removeAllViews();
                newTagLayout.addView(newStarView);
                newTagLayout.addView(newTextView);
            }
            newTagLayout.setVisibility(View.VISIBLE);
        } else {
            titleView.setMaxLines(Integer.MAX_VALUE);
            newTagLayout.setVisibility(View.GONE);
        }
        // This call runs while the superclass constructor is still executing, so any fields
        // declared in a subclass are not yet initialised when createLayoutManager runs.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MultiTypeAdapter();
        // Only long clicks do anything. They need an Activity context: they clear the new flag the
        // first time (while the badge is visible), log two events, then open the workout.
        adapter.register(WorkoutData.class, new WorkoutCardAdapter(new RecyclerItemListener<WorkoutData>() {
            @Override
            public void onItemClick(WorkoutData item, int position, View view) {
            }

            @Override
            public void onItemLongClick(WorkoutData item, int position) {
                if (context instanceof Activity) {
                    if (newTagLayout.getVisibility() == View.VISIBLE) {
                        AppPrefs.removeNewModel(context, type);
                        titleView.setMaxLines(Integer.MAX_VALUE);
                        newTagLayout.setVisibility(View.GONE);
                    }
                    logEvent(StringDecoder.decode("", ""));
                    logEvent(StringDecoder.decode("", ""));
                    openWorkout((Activity) context, item, position);
                }

            }
        }, ids));
        recyclerView.setAdapter(adapter);
        attachDecoration(recyclerView);

        // Clears the new flag the same way a long-click does, logs two events, then opens
        // ExploreMoreWorkoutsActivity for this row's type.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newTagLayout.getVisibility() == View.VISIBLE) {
                    AppPrefs.removeNewModel(context, type);
                    titleView.setMaxLines(Integer.MAX_VALUE);
                    newTagLayout.setVisibility(View.GONE);
                }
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
     * Runs on the main thread via the handler. nameView gets the longest non-null name: for names
     * "Sun" and "Morning" it shows "Morning". Because the comparison is a strict >, the earlier of
     * two names of equal length wins, and an empty list leaves the text empty.
     */
    private void showWorkouts(List<WorkoutData> list) {
        if (context == null) {
            return;
        }
        String name = "";
        for (WorkoutData workoutData : list) {
            if (workoutData != null && workoutData.getName() != null) {
                if (workoutData.getName().length() > name.length()) {
                    name = workoutData.getName();
                }
            }
        }
        nameView.setText(name);
        // notifyDataSetChanged is needed after setItems so the RecyclerView rebinds to the new
        // list.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    abstract public LinearLayoutManager createLayoutManager();

    /**
     * Ids with no WorkoutData are dropped, so the list can be shorter than workoutIds.
     * loadImagePaths runs before the post, and holder is not touched again once it has been handed
     * to the main thread.
     */
    private void loadWorkouts() {
        List<WorkoutData> holder = new ArrayList<>();

        for (long id : workoutIds) {
            addWorkout(holder, id);
        }
        WorkoutProgressUtils.loadImagePaths();
        handler.post(() -> showWorkouts(holder));
    }

    private void addWorkout(List<WorkoutData> list, long id) {
        if (context != null) {
            WorkoutData wk = Analytics.getWorkoutData(context, id);
            if (wk != null) {
                list.add(wk);
            }
        }
    }

    /**
     * Nothing happens for a null activity or workout. Otherwise the steps run in order: the
     * id-specific event, the position event, then the intro screen opens with the same type and
     * position label.
     */
    private void openWorkout(Activity activity, WorkoutData workoutData, int itemPosition) {
        if (activity == null || workoutData == null) return;
        onWorkoutId(workoutData.getId());
        trackItem(type, itemPosition);
        String label = buildLabel(type, itemPosition);
        WorkoutUtils.launchWorkoutIntro(activity, workoutData, type,
                StringDecoder.decode("", ""), label, 2);
    }

    /**
     * Sends the label from buildLabel plus a fixed suffix, so an unmatched type sends only the
     * suffix.
     */
    private void trackItem(int type, int position) {
        String label = buildLabel(type, position);
        EventLogger.logEvent(context, StringDecoder.decode("", ""), label + StringDecoder.decode("", ""));
    }

    /**
     * The same event name is sent to both logging groups.
     */
    private void logEvent(String ev) {
        EventLogger2.INSTANCE.logGroupEleven(ev);
        EventLogger2.INSTANCE.logGroupTwelve(ev);
    }

    /**
     * Removing the previous decoration first keeps exactly one decoration from this instance on
     * the list. The new decoration hands each offset query to the subclass's applyItemOffsets.
     */
    public void attachDecoration(RecyclerView mRecyclerView) {
        if (itemDecoration != null) {
            mRecyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                applyItemOffsets(outRect, view, parent, state);
            }
        };
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    abstract public void applyItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);

    /**
     * Re-reads only the new-model flag, ignoring the debug and rating checks used in initViews,
     * and limits the title to one line, not two, while the badge shows.
     */
    public void updateNewTag() {
        if (AppPrefs.isNewModel(context, type)) {
            titleView.setMaxLines(1);
            newTagLayout.setVisibility(View.VISIBLE);
        } else {
            titleView.setMaxLines(Integer.MAX_VALUE);
            newTagLayout.setVisibility(View.GONE);
        }
    }
}
