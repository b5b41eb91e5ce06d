/*
 * Shows a two-column grid of workouts for one category id taken from the launch intent, under a
 * collapsible header whose title and description depend on that id. initData reads the extras,
 * fills the header, builds the grid adapter and then loads workout data on a background thread,
 * posting the result back to the main thread through mainHandler. While items scroll into view, or
 * when the screen resumes, each visible position is logged once per (category, position) key;
 * onStop clears those keys, so the next visit logs them again. A long press logs the tap and opens
 * the workout with the same category-specific message.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity;

import com.drakeet.multitype.MultiTypeAdapter;
import kotlin.Pair;

import adapter.ItemAdapter;
import app.base2.BaseActivity;
import app.callback3.RecyclerItemListener;
import app.common.StringDecoder;
import app.settings.AppPrefs;
import app.settings.WorkoutProgressUtils;
import app.ui.helpers.LayoutDirectionUtils;
import app.listener.ViewClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.EventLogger;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.avo.module.WorkoutData;

import display.ScreenUtils;
import workouts.Analytics;

import java.util.HashMap;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EdgeToEdgeKt;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils;
import yoga.beginners.workout.dailyyoga.weightloss.views.GridItemOffsetDecoration;

public class ExploreMoreWorkoutsActivity extends BaseActivity {


    /**
     * Read from the intent with a default of -1; it picks the header text, the course list and the
     * logging message, and -1 matches no switch case, so it gives an empty title and no item
     * events.
     */
    private int categoryId;
    private String source;

    private AppBarLayout appBarLayout;
    private View titleLayout;
    private ImageView ivExpand;
    private TextView tvDes;
    private View space;
    private TextView tvTitle;
    private ImageView mIvBack;
    private TextView tvNum;
    private RecyclerView rvExploreMoreWorkouts;
    private ItemAdapter itemAdapter;
    private MultiTypeAdapter adapter;
    private View pbLoading;
    /**
     * Passed unchanged to WorkoutUtils.openWorkout; stays -1 when the launch intent carries no
     * such extra.
     */
    private int trackPosition = -1;
    /**
     * Bound to the main looper so the background loader can hand its results to the views, which
     * may only be touched on the UI thread.
     */
    private android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Keys are (categoryId, position) pairs; kotlin.Pair compares by value, so a new pair with the
     * same two numbers finds an existing entry.
     */
    private HashMap<Pair<Integer, Integer>, Boolean> shownKeys = new HashMap<>();

    /**
     * Called by trackVisibleItems for every visible position on every scroll, so the map lookup is
     * what keeps the log to one event per item.
     */
    private void showMessageOnce(int categoryId, int position, String method) {
        Pair<Integer, Integer> key = new Pair<>(categoryId, position);

        if (shownKeys.containsKey(key)) return;
        // mark as shown immediately so each item is reported only once
        shownKeys.put(key, true);

        String s = buildMessage(categoryId, position, method);
        // Categories without a message in buildMessage end here, but their key was already stored,
        // so they are not rebuilt on later scrolls.
        if (TextUtils.isEmpty(s)) return;

        EventLogger.logEvent(this, StringDecoder.decode("", ""), s + StringDecoder.decode("", ""));
    }

    /**
     * Maps the category to a prefix and appends the adapter position; paired ids such as 600 and
     * 604 share a prefix. For categoryId 601 and position 3 the result is the 601/605 prefix
     * followed by "3". The same text is logged on impressions and taps and passed to openWorkout.
     */
    private String buildMessage(int categoryId, int position, String method) {
        switch (categoryId) {
            case 600:
            case 604:
                return StringDecoder.decode("", "") + position;
            case 601:
            case 605:
                return StringDecoder.decode("", "") + position;
            case 602:
            case 606:
                return StringDecoder.decode("", "") + position;
            case 603:
            case 607:
                return StringDecoder.decode("", "") + position;
            case 970:
                return StringDecoder.decode("", "") + position;
            case 971:
            case 977:
                return StringDecoder.decode("", "") + position;
            // The place of default among the cases does not affect matching; only ids not listed
            // anywhere, including -1, reach it and return an empty message.
            default:
                return "";
            case 978:
                return StringDecoder.decode("", "") + position;
            case 813:
            case 820:
                return StringDecoder.decode("", "") + position;
            case 814:
                return StringDecoder.decode("", "") + position;
            case 815:
            case 821:
                return StringDecoder.decode("", "") + position;
            case 816:
            case 822:
                return StringDecoder.decode("", "") + position;
            case 818:
            case 823:
                return StringDecoder.decode("", "") + position;
            case 819:
            case 824:
                return StringDecoder.decode("", "") + position;
        }
    }

    private void loadWorkouts() {
        // A plain thread per call; initData calls this once, after setupRecyclerView, so the
        // adapter exists before the posted result arrives.
        new Thread(this::loadWorkoutsInBackground).start();
    }

    /**
     * Runs on the main thread through mainHandler. The count text uses the number of course ids,
     * not of items shown: with 10 ids of which 2 have no data, it reads 10 followed by the
     * lowercased workouts string while 8 cards appear.
     */
    private void onWorkoutsLoaded(java.util.List courseIds, java.util.List workoutList) {
        pbLoading.setVisibility(View.GONE);
        tvNum.setText(courseIds.size() + " " + getResources().getString(R.string.workouts).toLowerCase());
        adapter.setItems(workoutList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs off the main thread and touches no views; it builds the whole list first, then posts it
     * in one step.
     */
    private void loadWorkoutsInBackground() {
        java.util.List<Long> courseIds = CourseRecommender.INSTANCE.getCourseIds(categoryId);
        java.util.List workoutList = new java.util.ArrayList<>();
        for (long courseId : courseIds) {
            addWorkout(workoutList, courseId);
        }
        // Runs before the post, so it has finished by the time the grid is filled.
        WorkoutProgressUtils.loadImagePaths();
        mainHandler.post(() -> onWorkoutsLoaded(courseIds, workoutList));
    }

    /**
     * The three extras use the keys that initData reads back, so both sides must change together.
     * The slide is applied only when the context is an Activity, because overridePendingTransition
     * belongs to Activity.
     */
    public static void start(Context context, int categoryId, String source, int trackPosition) {
        Intent intent = new Intent(context, ExploreMoreWorkoutsActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), categoryId);
        intent.putExtra(StringDecoder.decode("", ""), source);
        intent.putExtra(StringDecoder.decode("", ""), trackPosition);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left);
        }
    }

    @Override
    public void initViews() {
        appBarLayout = findViewById(R.id.appBarLayout);
        pbLoading = findViewById(R.id.pb_loading);
        // toolbar is not declared in this class; it is assigned here and later read by
        // initListeners and updateToolbarAlpha.
        toolbar = findViewById(R.id.toolbar);
        titleLayout = findViewById(R.id.cl_more_workout_title);
        mIvBack = findViewById(R.id.back_btn);
        tvTitle = findViewById(R.id.tv_more_workouts_title);
        tvNum = findViewById(R.id.tv_more_workouts_num);
        space = findViewById(R.id.space_workouts_num);
        tvDes = findViewById(R.id.tv_more_workouts_desc);
        ivExpand = findViewById(R.id.iv_more_workouts_des_expand);

        rvExploreMoreWorkouts = findViewById(R.id.rv_explore_more_workouts);
        mIvBack.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                onBackPressed();
            }
        });
        // Each scroll change re-scans the visible range; positions already logged are filtered out
        // by shownKeys.
        rvExploreMoreWorkouts.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                trackVisibleItems();
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_explore_more_workout;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public String getPageName() {
        return StringDecoder.decode("", "");
    }

    /**
     * The extras are read first because setupHeader, the click handlers and logging all depend on
     * categoryId; setupRecyclerView runs before loadWorkouts so adapter is set when
     * onWorkoutsLoaded runs. The header views used here must already be bound by initViews.
     */
    @Override
    public void initData() {
        categoryId = getIntent().getIntExtra(StringDecoder.decode("", ""), -1);
        source = getIntent().getStringExtra(StringDecoder.decode("", ""));
        trackPosition = getIntent().getIntExtra(StringDecoder.decode("", ""), -1);
        EventLogger.logEvent(this, StringDecoder.decode("", ""), categoryId + StringDecoder.decode("", "") + source);
        // Expands the header without animation so the screen opens with the title block fully
        // shown.
        appBarLayout.setExpanded(true, false);
        setupHeader();
        // Toggles the description; the space view stands in for it while hidden, and the arrow
        // icon reflects the current state.
        ivExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvDes.getVisibility() == View.VISIBLE) {
                    tvDes.setVisibility(View.GONE);
                    space.setVisibility(View.VISIBLE);
                    ivExpand.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    tvDes.setVisibility(View.VISIBLE);
                    space.setVisibility(View.GONE);
                    ivExpand.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });
        setupRecyclerView();
        loadWorkouts();
    }

    @Override
    public void initListeners() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> updateToolbarAlpha(appBarLayout, verticalOffset));
        // Insets are applied only when a toolbar view was found; the title block gets an extra top
        // offset of cm_dp_17, the toolbar none.
        if (toolbar != null) {
            int topMargin = (int) getResources().getDimension(R.dimen.cm_dp_17);
            EdgeToEdgeKt.applyMarginsWithOffset(titleLayout, topMargin);
            EdgeToEdgeKt.applyMarginsWithOffset(toolbar, 0f);
        }
    }

    /**
     * verticalOffset runs from 0 when expanded to minus the total scroll range when collapsed.
     * With a range of 300 and an offset of -150, alpha is 0.5 and both views are half visible;
     * fully collapsed gives toolbar 1 and title block 0.
     */
    private void updateToolbarAlpha(AppBarLayout appBarLayout, int verticalOffset) {
        float alpha = Math.abs(verticalOffset / (float) appBarLayout.getTotalScrollRange());
        toolbar.setAlpha(alpha);
        titleLayout.setAlpha(1f - alpha);
    }

    @Override
    public void finish() {
        super.finish();
        // Reverses the slide used by start so leaving mirrors entering.
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow behaves the same as the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        saveScreen(StringDecoder.decode("", ""));
        // Re-scans the visible items because onStop cleared shownKeys, so a returning user logs
        // impressions again.
        trackVisibleItems();
    }


    /**
     * findFirstVisibleItemPosition returns -1 when nothing is laid out, such as before loading
     * finishes, and the range check then skips logging. With first 0 and last 3, positions 0 to 3
     * are each passed to showMessageOnce.
     */
    private void trackVisibleItems() {
        RecyclerView.LayoutManager lm = rvExploreMoreWorkouts.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager gm = (GridLayoutManager) lm;
            int first = gm.findFirstVisibleItemPosition();
            int last  = gm.findLastVisibleItemPosition();
            if (first >= 0 && last >= 0) {
                for (int i = first; i <= last; i++) {
                    showMessageOnce(categoryId, i, source);
                }
            }
        }
    }

    private void saveScreen(String method) {
        // The same name is sent to both EventLogger2 calls.
        EventLogger2.INSTANCE.logEvent(method);
        EventLogger2.INSTANCE.logUserEvent(method);
    }


    private void setupRecyclerView() {
        LayoutDirectionUtils.applyLayoutDirection(this);

        int width = ScreenUtils.getScreenWidth(this);
        int margin = (int) getResources().getDimension(R.dimen.cm_dp_23);
        int spacing = (int) getResources().getDimension(R.dimen.cm_dp_10);
        int itemDecorationMargin = (int) getResources().getDimension(R.dimen.cm_dp_25);
        // Screen width minus both side margins and one gap, halved for two columns: width 1080,
        // margin 69 and spacing 30 give (1080 - 138 - 30) / 2 = 456 pixels.
        int itemWidth = (width - margin * 2 - spacing) / 2;
        RecyclerItemListener<WorkoutData> workoutItemListener =
                new RecyclerItemListener<WorkoutData>() {
                    @Override
                    public void onItemClick(WorkoutData item, int position, View view) {
                    }

                    @Override
                    public void onItemLongClick(WorkoutData item, int position) {
                        // For course id 1488 only, the first long press turns a preference from
                        // its default true to false and refreshes every row; later presses find it
                        // false and skip the refresh.
                        if (1488L == item.getId()) {
                            if (AppPrefs.getBoolean(ExploreMoreWorkoutsActivity.this, StringDecoder.decode("", ""), true)) {
                                AppPrefs.putBoolean(ExploreMoreWorkoutsActivity.this, StringDecoder.decode("", ""), false);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // Logging happens before the workout opens; openWorkout gets the message
                        // rebuilt by buildMessage, which is empty for unlisted categories.
                        sendMessage(categoryId, position, source);
                        WorkoutUtils.openWorkout(ExploreMoreWorkoutsActivity.this, item, categoryId, source, buildMessage(categoryId, position, source), trackPosition);
                    }
                };
        itemAdapter = new ItemAdapter(R.layout.list_item_more_workouts, itemWidth, workoutItemListener);
        adapter = new MultiTypeAdapter();
        // Every WorkoutData item is drawn by itemAdapter using the item width computed above.
        adapter.register(WorkoutData.class, itemAdapter);
        rvExploreMoreWorkouts.setLayoutManager(new GridLayoutManager(this, 2));
        rvExploreMoreWorkouts.addItemDecoration(new GridItemOffsetDecoration(2, spacing, itemDecorationMargin));
        rvExploreMoreWorkouts.setAdapter(adapter);
    }

    /**
     * 设置头部标题和描述
     */
    private void setupHeader() {
        // Both start empty, so an unlisted category shows a blank title; the 600 to 607 cases set
        // only a title and leave the description empty.
        String title = "";
        String des = "";
        switch (categoryId) {
            case 970:
                title = getResources().getString(R.string.pilates_toning_gpt);
                des = getResources().getString(R.string.these_courses_are_designed_gpt);
                break;
            case 971:
            case 977:
                title = getResources().getString(R.string.chair_yoga_gpt);
                des = getResources().getString(R.string.chair_yoga_des_gpt);
                break;
            case 978:
                title = getResources().getString(R.string.pilates_toning_gpt);
                des = getResources().getString(R.string.these_courses_are_designed_gpt);
                break;
            case 813:
            case 820:
                title = getResources().getString(R.string.getting_started);
                des = getResources().getString(R.string.getting_started_des);
                break;
            case 815:
            case 821:
                title = getString(R.string.strength_and_flexibility);
                des = getResources().getString(R.string.strength_and_flexibility_des);
                break;
            case 816:
            case 822:
                title = getResources().getString(R.string.stress_relief_and_relax);
                des = getResources().getString(R.string.stress_relief_and_relax_des);
                break;
            case 819:
            case 824:
                title = getResources().getString(R.string.fat_burning);
                des = getResources().getString(R.string.fat_burning_des);
                break;
            case 818:
            case 823:
                title = getResources().getString(R.string.health_care);
                des = getResources().getString(R.string.health_care_des);
                break;
            case 600:
            case 604:
                title = getResources().getString(R.string.butt_leg);
                break;
            case 601:
            case 605:
                title = getResources().getString(R.string.abs);
                break;
            case 602:
            case 606:
                title = getResources().getString(R.string.arm);
                break;
            case 603:
            case 607:
                title = getResources().getString(R.string.full_body);
                break;
            case 814:
                title = getResources().getString(R.string.stay_in_shape);
                des = getResources().getString(R.string.stay_in_shape_des);
                break;
        }
        tvTitle.setText(title);
        getSupportActionBar().setTitle(title);
        // With no description its padding is zeroed so the empty text view adds no gap under the
        // title.
        if (TextUtils.isEmpty(des)) {
            tvDes.setPadding(0, 0, 0, 0);
        }
        tvDes.setText(des);
    }

    /**
     * 记录点击事件
     */
    private void sendMessage(int categoryId,int position,String source){
        String messageToSend = buildMessage(categoryId, position, source);
        // Unlisted categories skip both saveScreen and the event log here.
        if (TextUtils.isEmpty(messageToSend)) return;

        saveScreen(StringDecoder.decode("", ""));
        EventLogger.logEvent(this, StringDecoder.decode("", ""), messageToSend + StringDecoder.decode("", ""));
    }

    private void addWorkout(java.util.List<com.google.gson.avo.module.WorkoutData> workoutList, long courseId) {
        // Course ids with no data are skipped, so the grid can hold fewer items than the id list.
        com.google.gson.avo.module.WorkoutData workoutData = Analytics.getWorkoutData(this, courseId);
        if (workoutData != null) {
            workoutList.add(workoutData);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing here lets impressions be logged again on the next visit, when onResume re-scans
        // the visible items.
        shownKeys.clear();
    }
}
