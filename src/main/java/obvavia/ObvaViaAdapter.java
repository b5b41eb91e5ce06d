/*
 * Binds a RecyclerView of workout history rows of two kinds. Items whose getType returns 1 get a
 * header that shows a date range, the workout count and the total duration. Every other item is
 * cast to TdWorkout and shown as a record with an icon, name, calories, duration, date and clock
 * time. Plan workouts take their name and icon from CourseRecommender, while other workouts look
 * up WorkoutData and choose an image URL, a gradient or no image. Tapping a row goes to
 * onWorkoutSelected, and the more icon opens showPopupMenu from BaseWorkoutAdapter.
 */
package obvavia;

import explore.WorkoutDataStore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.avo.module.WorkoutData;

import app.workout.adapter.BaseWorkoutAdapter;

import java.util.List;
import java.util.Locale;

import app.settings.MathUtils;
import app.settings.WorkoutProgressUtils;

import app.common.StringDecoder;

import datetime.TimeFormatter;

import model.HistoryItem;
import base.ListItem;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenSizeHelper;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper;
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideIconView;
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout;

public class ObvaViaAdapter extends BaseWorkoutAdapter {
    /**
     * openWorkout casts this to Activity, so the adapter must be built with an Activity for the
     * popup menu to open.
     */
    private Context context;
    /**
     * Holds the caller's list by reference, so changes to it appear once the adapter is notified.
     */
    private List<ListItem> items;

    /**
     * Looks up the record row's views once per inflated view, so later binds reuse them without
     * searching the hierarchy again.
     */
    static class ContentViewHolder extends RecyclerView.ViewHolder{
        public TextView actionNameView;
        public GlideIconView disIconView;
        public AppCompatImageView iconView;
        public TextView kcalView;
        public TextView monthView;
        public ImageView moreImageView;
        public TextView durationView;
        public TextView timeView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            this.iconView = (AppCompatImageView) itemView.findViewById(R.id.icon_iv);
            this.disIconView = (GlideIconView) itemView.findViewById(R.id.dis_icon_iv);
            this.actionNameView = (TextView) itemView.findViewById(R.id.action_name_tv);
            this.monthView = (TextView) itemView.findViewById(R.id.month_tv);
            this.timeView = (TextView) itemView.findViewById(R.id.time_tv);
            this.durationView = (TextView) itemView.findViewById(R.id.duration_tv);
            this.kcalView = (TextView) itemView.findViewById(R.id.kcal_tv);
            this.moreImageView = (ImageView) itemView.findViewById(R.id.more_img);
        }
    }

    /**
     * onCreateViewHolder uses this value to choose the layout: 1 inflates the header and any other
     * value inflates the record row.
     */
    public int getItemViewType(int i) {
        return this.items.get(i).getType();
    }

    public ObvaViaAdapter(List<ListItem> list, Context context2) {
        this.items = list;
        this.context = context2;
    }

    /**
     * A null or empty list reports zero rows, so onBindViewHolder is never reached for it.
     */
    public int getItemCount() {
        List<ListItem> list = this.items;
        if (list == null || list.size() <= 0) {
            return 0;
        }
        return this.items.size();
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView weekInfoView;
        public TextView workoutInfoView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            this.weekInfoView = (TextView) itemView.findViewById(R.id.week_info_tv);
            this.workoutInfoView = (TextView) itemView.findViewById(R.id.workout_info);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ListItem listItem = this.items.get(position);
        if (holder instanceof TitleViewHolder) {
            HistoryItem historyItem = (HistoryItem) listItem;
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.weekInfoView.setText(TimeFormatter.formatDateRange(historyItem.getStartTime(), historyItem.getEndTime(), context));
            StringBuilder sb = new StringBuilder();
            // Builds the count, a space, the lower-cased count word from TimeFormatter and a
            // decoded separator. The formatted total duration is appended on the next line.
            sb.append(new StringBuilder().append(historyItem.getWorkoutCount()).append(" ").append(TimeFormatter.formatWorkoutCount(historyItem.getWorkoutCount(), context).toLowerCase()).append(StringDecoder.decode("", "")).toString());
            sb.append(TimeFormatter.formatDuration(historyItem.getDuration()));
            titleViewHolder.workoutInfoView.setText(sb.toString());
            return;
        }

        final TdWorkout tdWorkout = (TdWorkout) listItem;
        int day = tdWorkout.getDay();
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        String string;
        long endTime = tdWorkout.getEndTime();
        // Plan workouts use a local drawable and hide the remote image view. The plan index is
        // worked out from the workout id for both the name and the icon.
        if (CourseRecommender.INSTANCE.isPlanWorkout(tdWorkout.getWorkoutId())) {
            string = CourseRecommender.INSTANCE.getPlanWithDay(context, CourseRecommender.INSTANCE.getPlanIndexForId(tdWorkout.getWorkoutId()), day);
            contentViewHolder.iconView.setImageResource(CourseRecommender.INSTANCE.getPlanIconRes(CourseRecommender.INSTANCE.getPlanIndexForId(tdWorkout.getWorkoutId()), WorkoutProgressUtils.isMale(context)));
            contentViewHolder.iconView.setVisibility(View.VISIBLE);
            contentViewHolder.disIconView.setVisibility(View.GONE);
        } else {
            contentViewHolder.iconView.setVisibility(View.GONE);
            contentViewHolder.disIconView.setVisibility(View.VISIBLE);
            // When no WorkoutData is found, the name falls to an empty string below.
            WorkoutData workoutData = WorkoutDataStore.getInstance().getWorkoutData(context, tdWorkout.getWorkoutId());
            if (workoutData != null) {
                // Special courses take their thumbnail from WorkoutCardHelper. An empty URL hides
                // the image but keeps its space (INVISIBLE rather than GONE).
                if (CourseRecommender.INSTANCE.isSpecialCourse(workoutData.getId())) {
                    String thumbUrl = WorkoutCardHelper.INSTANCE.getThumbUrl(workoutData);
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        contentViewHolder.disIconView.setImage(ExploreImageHelper.INSTANCE.buildExploreImageUrl(thumbUrl));
                    } else {
                        contentViewHolder.disIconView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Images are tried in this order: thumbnail, then mod image, then a gradient
                    // from the icon background colour, and otherwise the view is made invisible.
                    String thumbnail = workoutData.getThumbnail();
                    String mod_image = workoutData.getModImage();
                    if (!TextUtils.isEmpty(thumbnail)) {
                        contentViewHolder.disIconView.setImage(ExploreImageHelper.INSTANCE.buildExploreImageUrl(thumbnail));
                    } else if (!TextUtils.isEmpty(mod_image)) {
                        contentViewHolder.disIconView.setImage(ExploreImageHelper.INSTANCE.buildExploreImageUrl(mod_image));
                    } else if (workoutData.getIconbgColor() != null) {
                        contentViewHolder.disIconView.setGradient(workoutData.getIconbgColor());
                    } else {
                        contentViewHolder.disIconView.setVisibility(View.INVISIBLE);
                    }
                }
                string = CourseRecommender.INSTANCE.getDisplayName(workoutData);
            } else {
                string = "";
            }
        }
        // The calories are rounded by MathUtils.roundOneDecimal and then turned into text by
        // appending them to an empty builder.
        contentViewHolder.kcalView.setText(new StringBuilder().append("").append(MathUtils.roundOneDecimal(tdWorkout.getCalories())).toString());
        contentViewHolder.actionNameView.setText(string);
        contentViewHolder.durationView.setText(TimeFormatter.formatDuration(tdWorkout.getDuring()));
        // The date and the clock time both come from the workout's end time.
        contentViewHolder.monthView.setText(TimeFormatter.formatDate(endTime, context));
        contentViewHolder.timeView.setText(TimeFormatter.formatClock(endTime, context));
        // A new listener is set on every bind so it captures this row's workout and replaces the
        // one left over from the holder's previous item.
        contentViewHolder.moreImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ObvaViaAdapter.this.openWorkout(tdWorkout, v);
            }
        });
        // On small screens, the name size is set to sp_12 when the locale language matches a
        // decoded code and to sp_13 otherwise. On other screens, this method does not set the name
        // size.
        boolean isSmallScreen = ScreenSizeHelper.INSTANCE.isSmallScreen(context);
        Locale locale = context.getResources().getConfiguration().locale;
        if (isSmallScreen) {
            boolean equals = locale.getLanguage().equals(StringDecoder.decode("", ""));
            contentViewHolder.actionNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(equals ? R.dimen.sp_12 : R.dimen.sp_13));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ObvaViaAdapter.this.startWorkout(tdWorkout, v);
            }
        });
    }

    /**
     * The cast throws ClassCastException if the adapter was built with a context that is not an
     * Activity.
     */
    private void openWorkout(TdWorkout tdWorkout, View view) {
        showPopupMenu(tdWorkout, view, (Activity) this.context);
    }

    /**
     * A view type of 1 inflates the header layout, and any other value inflates the record row.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 1) {
            return new TitleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_workout_record_title, viewGroup, false));
        }
        return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_workout_record_content, viewGroup, false));
    }

    /**
     * Passes the workout and the stored context to onWorkoutSelected, with -1 as the third
     * argument.
     */
    private void startWorkout(TdWorkout tdWorkout, View view) {
        onWorkoutSelected(tdWorkout, this.context, -1);
    }
}
