/*
 * Lays out workouts as ViewPager pages, each page a vertical column of cards built from one inner
 * list given to setWorkouts. instantiateItem inflates a card per workout, filling image, name,
 * duration, a new badge and a debug-only id, and tags each card with its index within the page. A
 * card click goes through handleClick, which clears the new badge and reports a flat index to the
 * listener. getItemPosition returning POSITION_NONE makes every page rebuild after setWorkouts.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.avo.module.WorkoutData;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppPrefs;
import app.settings.Prefs;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender;
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger;
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper;
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter;
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideCoverView;

/**
 * View pager adapter showing workouts as pages of vertically stacked cards.
 */
public class WorkoutPagerAdapter extends PagerAdapter {

    /**
     * Implemented by the host; handleClick reports pos as page * 2 + card index, which is a
     * running index only when each page holds two workouts, for example page 3, second card gives
     * 7.
     */
    public interface OnWorkoutClickListener {

        /**
         * On workout item click
         *
         * @param workoutData the clicked workout
         * @param pos         index of the item
         */
        void onWorkoutClick(WorkoutData workoutData, int pos);
    }

    /**
     * A list contains sub list
     * of the workouts objects.
     */
    private List<List<WorkoutData>> pages;

    private Context context;

    private OnWorkoutClickListener listener;

    /**
     * Pixel sizes read once from dimension resources: the corner radius of each card and the top
     * margin between stacked cards.
     */
    private int cardRadius, itemSpacing;

    public WorkoutPagerAdapter(Context context, OnWorkoutClickListener listener) {

        this.pages = new ArrayList<>();
        this.context = context;
        this.listener = listener;
        // getDimension returns float pixels; the cast drops the fraction.
        this.cardRadius = (int) context.getResources().getDimension(R.dimen.dp_12);
        this.itemSpacing = (int) context.getResources().getDimension(R.dimen.dp_10);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // Removes the column built by instantiateItem, which is the object passed back here.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        return pages.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {

        // Reporting every page as gone makes the ViewPager destroy and recreate all pages on
        // notifyDataSetChanged, so new data reaches pages already on screen.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        List<WorkoutData> workoutData = pages.get(position);

        for (int i = 0; i < workoutData.size(); i++) {

            final WorkoutData data = workoutData.get(i);

            // Inflated without a parent; the layout params are supplied when the card is added
            // below.
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_grid, null);

            GlideCoverView cardView = itemView.findViewById(R.id.cardview);
            cardView.setRadius(cardRadius);

            TextView nameTextView = itemView.findViewById(R.id.name_tv);
            TextView timeTextView = itemView.findViewById(R.id.time_tv);
            TextView tvWorkoutId = itemView.findViewById(R.id.tv_workout_id);

            cardView.setImage(ExploreImageHelper.INSTANCE.buildExploreImageUrl(data.getModImage()));

            // A remote config flag picks title-case names with a medium font, otherwise the plain
            // name with a regular font.
            if (RemoteConfigStore.INSTANCE.isSessionPrimary(context)) {
                nameTextView.setText(TextFormatter.toTitleCase(CourseRecommender.INSTANCE.getDisplayName(data)));
                timeTextView.setTypeface(ResourcesCompat.getFont(context, R.font.asap_medium));
            } else {
                nameTextView.setText(CourseRecommender.INSTANCE.getDisplayName(data));
                timeTextView.setTypeface(ResourcesCompat.getFont(context, R.font.asap_regular));
            }

            View newTag = itemView.findViewById(R.id.new_tag_layout);

            // The badge shows for workouts stored as new, or for every card when both debug flags
            // are on and the rated flag is set.
            if (AppPrefs.isNewWorkout(context, data.getId()) || (InstallationTokenLogger.INSTANCE.getDebugEnabled() && AppPrefs.isDebugEnabled(context) && Prefs.isRated(context))) {
                newTag.setVisibility(View.VISIBLE);
            } else {
                newTag.setVisibility(View.GONE);
            }

            if (InstallationTokenLogger.INSTANCE.getDebugEnabled() && AppPrefs.isDebugEnabled(context)) {
                tvWorkoutId.setVisibility(View.VISIBLE);
                tvWorkoutId.setText(String.valueOf(data.getId()));
            } else {
                tvWorkoutId.setVisibility(View.GONE);
            }

            // The minutes shown are the calorie count divided by 60 and rounded, for example 150
            // gives 2.5 and rounds to 3; zero or negative counts show 0.
            int calorie = CourseRecommender.INSTANCE.getCalorieCount(data.getId());

            int mins = 0;

            if (calorie > 0) {
                float calInMins = calorie / 60.0f;
                mins = Math.round(calInMins);
            }

            timeTextView.setText(context.getString(R.string.x_mins, mins + ""));

            // The card's index within the page is kept as its tag and read back as an Integer in
            // handleClick.
            itemView.setTag(i);

            itemView.setOnClickListener(v -> handleClick(newTag, data, position, v));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only cards after the first get the top margin, so the column starts flush.
            if (i > 0) {
                params.topMargin = itemSpacing;
            }
            linearLayout.addView(itemView, params);
        }

        container.addView(linearLayout);

        // Returning the same view that was added lets isViewFromObject match pages by identity.
        return linearLayout;
    }

    private void handleClick(View newTag, WorkoutData data, int position, View v) {

        // With no listener the click does nothing, and the new badge and stored flag stay as they
        // are.
        if (listener != null) {

            if (newTag.getVisibility() == View.VISIBLE) {
                AppPrefs.removeNewWorkout(context, data.getId());
                newTag.setVisibility(View.GONE);
            }

            int index = ((int) v.getTag());
            listener.onWorkoutClick(data, (position * 2) + index);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {

        return view == o;
    }

    /**
     * @param list Assign the workout to adapter
     */
    public void setWorkouts(List<List<WorkoutData>> list) {

        // A null or empty list is ignored, keeping the current pages, so this cannot clear the
        // pager.
        if (list != null && !list.isEmpty()) {

            this.pages.clear();
            // The outer list is copied, but the inner page lists are the caller's own objects.
            this.pages.addAll(list);
            notifyDataSetChanged();
        }
    }
}
