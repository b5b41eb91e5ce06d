/*
 * Binds a flat list that mixes week-header rows and workout rows into a RecyclerView. Each item's
 * getType decides the holder: type 1 becomes a title row backed by HistoryItem, and any other type
 * becomes a content row backed by TdWorkout. Content rows take their name and icon from
 * CourseRecommender for plan workouts, and from WorkoutDataStore data otherwise. A row that ends a
 * group, meaning the last row or one followed by a header, gets a taller height, a bottom margin
 * and a bottom background. Clicks pass to BaseWorkoutAdapter's selection and popup methods.
 */
package workouthistory;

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

import app.common.StringDecoder;
import datetime.TimeFormatter;
import app.settings.MathUtils;
import app.settings.WorkoutProgressUtils;

import java.util.List;
import java.util.Locale;

import model.HistoryItem;
import base.ListItem;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenSizeHelper;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper;
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideIconView;
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout;

public class WorkoutHistoryAdapter extends BaseWorkoutAdapter {
    /**
     * Held by reference, not copied; type 1 entries must be HistoryItem and all others TdWorkout,
     * or the casts in onBindViewHolder fail.
     */
    private List<ListItem> items;
    /**
     * Must be an Activity for the more-button popup, because onWorkoutMoreClick casts it.
     */
    private Context context;

    static class ContentViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView iconImage;
        public GlideIconView disIcon;
        public TextView actionName;
        public TextView monthText;
        public TextView timeText;
        public TextView durationText;
        public TextView kcalText;
        public ImageView moreImage;

        public ContentViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.icon_iv);
            disIcon = itemView.findViewById(R.id.dis_icon_iv);
            actionName = itemView.findViewById(R.id.action_name_tv);
            monthText = itemView.findViewById(R.id.month_tv);
            timeText = itemView.findViewById(R.id.time_tv);
            durationText = itemView.findViewById(R.id.duration_tv);
            kcalText = itemView.findViewById(R.id.kcal_tv);
            moreImage = itemView.findViewById(R.id.more_img);
        }
    }

    // 标题视图持有者
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView weekInfoText;
        public TextView workoutInfo;

        public TitleViewHolder(View itemView) {
            super(itemView);
            weekInfoText = itemView.findViewById(R.id.week_info_tv);
            workoutInfo = itemView.findViewById(R.id.workout_info);
        }
    }

    public WorkoutHistoryAdapter(List<ListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no other method reads it.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is passed to onCreateViewHolder, where 1 selects the title layout.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);

        if (holder instanceof TitleViewHolder) {
            applyTitleBackground(holder.itemView);

            HistoryItem historyItem = (HistoryItem) item;
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            titleHolder.weekInfoText.setText(TimeFormatter.formatDateRange(historyItem.getStartTime(), historyItem.getEndTime(), context));
            // For a count of 3 this gives "3 ", then the lowercased word from formatWorkoutCount,
            // then StringDecoder.decode's result, then the formatted total duration.
            titleHolder.workoutInfo.setText(historyItem.getWorkoutCount() + " " + TimeFormatter.formatWorkoutCount(historyItem.getWorkoutCount(), context).toLowerCase() + StringDecoder.decode("", "") + TimeFormatter.formatDuration(historyItem.getDuration()));
        } else {
            TdWorkout workout = (TdWorkout) item;

            int day;
            day = workout.getDay();

            ContentViewHolder contentHolder = (ContentViewHolder) holder;
            // Margins and background share the same end-of-group test, so height and background
            // stay consistent.
            applyItemMargins(contentHolder.itemView, position);
            applyItemBackground(contentHolder.itemView, position);

            // 判断是否在课程列表中
            String actionNameStr = "";
            CourseRecommender recommender = CourseRecommender.INSTANCE;
            // Plan workouts take their name from the plan index plus day; all other workouts go
            // through WorkoutDataStore.
            if (recommender.isPlanWorkout(workout.getWorkoutId())) {
                int courseIndex = recommender.getPlanIndexForId(workout.getWorkoutId());
                actionNameStr = recommender.getPlanWithDay(context, courseIndex, day);
                // The plan icon differs by the gender flag from WorkoutProgressUtils.isMale.
                contentHolder.iconImage.setImageResource(recommender.getPlanIconRes(recommender.getPlanIndexForId(workout.getWorkoutId()), WorkoutProgressUtils.isMale(context)));
                contentHolder.iconImage.setVisibility(View.VISIBLE);
                contentHolder.disIcon.setVisibility(View.GONE);
            } else {
                contentHolder.iconImage.setVisibility(View.GONE);
                contentHolder.disIcon.setVisibility(View.VISIBLE);
                // If no data is found, the name stays blank and no image or gradient is assigned.
                WorkoutData workoutData = WorkoutDataStore.getInstance().getWorkoutData(context, workout.getWorkoutId());
                if (workoutData != null) {
                    // Special courses take their thumbnail from WorkoutCardHelper; without one the
                    // icon turns INVISIBLE, which keeps its space in the row.
                    if (recommender.isSpecialCourse(workoutData.getId())) {
                        String thumbUrl = WorkoutCardHelper.INSTANCE.getThumbUrl(workoutData);
                        if (!TextUtils.isEmpty(thumbUrl)) {
                            contentHolder.disIcon.setImage(ExploreImageHelper.INSTANCE.buildExploreImageUrl(thumbUrl));
                        } else {
                            contentHolder.disIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        String thumbnail = workoutData.getThumbnail();
                        String modImage = workoutData.getModImage();

                        // Fallback order is thumbnail, then modImage, then a gradient from the
                        // icon background colour, then an invisible icon.
                        if (!TextUtils.isEmpty(thumbnail)) {
                            contentHolder.disIcon.setImage(ExploreImageHelper.INSTANCE.buildExploreImageUrl(thumbnail));
                        } else if (!TextUtils.isEmpty(modImage)) {
                            contentHolder.disIcon.setImage(ExploreImageHelper.INSTANCE.buildExploreImageUrl(modImage));
                        } else {
                            if (workoutData.getIconbgColor() != null) {
                                contentHolder.disIcon.setGradient(workoutData.getIconbgColor());
                            } else {
                                contentHolder.disIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    actionNameStr = recommender.getDisplayName(workoutData);
                }
            }

            long endTime = workout.getEndTime();
            // Calories are rounded to one decimal, and the string concatenation turns the number
            // into text.
            contentHolder.kcalText.setText("" + MathUtils.roundOneDecimal(workout.getCalories()));
            contentHolder.actionName.setText(actionNameStr);
            contentHolder.durationText.setText(TimeFormatter.formatDuration(workout.getDuring()));
            contentHolder.monthText.setText(TimeFormatter.formatDate(endTime, context));
            contentHolder.timeText.setText(TimeFormatter.formatClock(endTime, context));

            ScreenSizeHelper screenSizeHelper = ScreenSizeHelper.INSTANCE;
            boolean isSmallScreen = screenSizeHelper.isSmallScreen(context);
            Locale locale = context.getResources().getConfiguration().locale;
            if (isSmallScreen) {
                // sp_12 is used when the locale language equals StringDecoder.decode's result,
                // sp_13 otherwise. The size is set in px because getDimensionPixelSize has already
                // converted it, so sp units would scale it twice.
                int sp = locale.getLanguage().equals(StringDecoder.decode("", "")) ? R.dimen.sp_12 : R.dimen.sp_13;
                contentHolder.actionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(sp));
            }

            // 设置点击事件
            holder.itemView.setOnClickListener(v -> onWorkoutClick(workout, v));
            // Both listeners are set again on every bind because holders are recycled, so each
            // click acts on the workout currently shown.
            contentHolder.moreImage.setOnClickListener(v -> onWorkoutMoreClick(workout, v));
        }
    }

    private void onWorkoutClick(TdWorkout workout, View v) {
        onWorkoutSelected(workout, context, -1);
    }

    private void onWorkoutMoreClick(TdWorkout workout, View v) {
        // Throws ClassCastException if the adapter was built with a non-Activity context.
        showPopupMenu(workout, v, (Activity) context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets the content layout, which onBindViewHolder then casts to
        // TdWorkout.
        if (viewType == 1) {
            // 标题项
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_workout_history_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            // 内容项
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_workout_history_content, parent, false);
            return new ContentViewHolder(view);
        }
    }

    private void applyItemBackground(View itemView, int position) {
        // Example with 5 items: position 2 checks item 3's type, but position 3 fails 4 < 4, so it
        // only gets the bottom background if it is the last row.
        if (
            // 到底
                position == (items.size() - 1) ||
                        (position + 1 < items.size() - 1 && items.get(position + 1).getType() == 1)
        ) {
            itemView.setBackgroundResource(R.drawable.bg_activity_history_content_bottom);
        } else {
            itemView.setBackgroundResource(R.color.white);
        }
    }

    private void applyTitleBackground(View itemView) {
        itemView.setBackgroundResource(R.drawable.bg_activity_history_title);
    }

    private void applyItemMargins(View itemView, int position) {
        // Relies on the item view's params being RecyclerView.LayoutParams, which holds for views
        // inflated against the RecyclerView parent.
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        if (position == (items.size() - 1) ||
                (position + 1 < items.size() - 1 && items.get(position + 1).getType() == 1)
        ) {
            // Both branches set height and margins, so a recycled view never keeps the previous
            // row's values.
            params.height = (int) context.getResources().getDimension(R.dimen.dp_106);
            params.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.dp_12));
        } else {
            params.height = (int) context.getResources().getDimension(R.dimen.dp_94);
            params.setMargins(0, 0, 0, 0);
        }

        itemView.setLayoutParams(params);
    }
}
