/*
 * Abstract RecyclerView adapter base with shared actions for workout rows. onWorkoutSelected sends
 * plan workouts through their WorkoutManager day list to either the rest screen or
 * openWorkoutIntro, and looks up all other workouts through Analytics.getWorkoutData.
 * showPopupMenu opens a delete popup; choosing delete shows a confirmation dialog, and confirming
 * reports the deletion and posts two EventBus events. The last popup is stored in popupWindow so
 * that dismissPopup can close it.
 */
package app.workout.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import analytics.EventLogger;

import app.common.StringDecoder;
import app.settings.WorkoutProgressUtils;
import app.state.ExerciseUtils;
import app.state.TdWorkoutReporter;

import workout.WorkoutManager;

import com.google.gson.avo.DayVo;
import com.google.gson.avo.module.WorkoutData;
import com.google.gson.avo.module.WorkoutListData;

import explore.CoverImageLoader;

import java.util.List;

import events.HistoryUpdatedEvent;
import events.RefreshEvent;

import workouts.Analytics;
import org.greenrobot.eventbus.EventBus;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroActivity;
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroRestActivity;
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender;
import yoga.beginners.workout.dailyyoga.weightloss.views.DeletePopupHelper;
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout;

/**
 * 锻炼列表适配器的基类
 */
public abstract class BaseWorkoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only the popup from the most recent showPopupMenu call is kept; dismissPopup can no longer
     * reach earlier ones.
     */
    private PopupWindow popupWindow;

    /**
     * Does nothing until showPopupMenu has stored a popup.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 打开锻炼介绍页面
     *
     * @param data     锻炼数据
     * @param context  上下文
     */
    protected void openWorkoutIntro(WorkoutData data, Context context) {
        WorkoutListData listData = new WorkoutListData();
        listData.workoutDataList.add(data);
        // The context is cast to Activity, so calling this with a non-Activity context throws
        // ClassCastException.
        LWActionIntroActivity.startWithExtras((Activity) context, 0, listData, 4, StringDecoder.decode("", ""), "", -1);
    }

    /**
     * 根据给定的TdWorkout打开对应的锻炼。
     * @param tdWorkout 表示训练数据的TdWorkout对象
     * @param context 当前的上下文信息
     */
    protected void onWorkoutSelected(TdWorkout tdWorkout, Context context, int pos) {
        EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        CourseRecommender recommendation = CourseRecommender.INSTANCE;
        if (recommendation.isPlanWorkout(tdWorkout.getWorkoutId())) {
            List<DayVo> dayVoList = WorkoutManager.getInstance().getDayList(context, tdWorkout.getWorkoutId());
            // A plan workout with a null or empty day list opens nothing.
            if (dayVoList == null || dayVoList.isEmpty()) {
                return;
            }
            // getDay() is used as a zero-based index, so a day at or past the list size makes get
            // throw.
            DayVo dayVo = dayVoList.get(tdWorkout.getDay());
            // When the chosen day's dayList is empty, the day is saved as progress and
            // LWActionIntroRestActivity opens with pos, instead of the intro screen.
            if (dayVo.dayList.isEmpty()) {
                WorkoutProgressUtils.saveProgressCode(context, tdWorkout.getDay());
                WorkoutData workoutData = new WorkoutData();
                workoutData.setId(tdWorkout.getWorkoutId());
                workoutData.setDay(tdWorkout.getDay());
                LWActionIntroRestActivity.Companion.launch(context, workoutData, pos);
                return;
            }
            WorkoutData workoutData = new WorkoutData();
            workoutData.setId(tdWorkout.getWorkoutId());
            workoutData.setDay(tdWorkout.getDay());
            workoutData.setVideoLockType(0);
            workoutData.setContent(
                    context.getString(recommendation.getDescriptionRes(tdWorkout.getWorkoutId()))
            );
            workoutData.setName(recommendation.getDayString(context, tdWorkout.getDay()));
            // The cover image is chosen from WorkoutProgressUtils.isMale and the plan index of
            // this workout id.
            workoutData.setCoverImage(
                    CoverImageLoader.getCover(
                            context,
                            ExerciseUtils.getLevelImageRes(
                                    WorkoutProgressUtils.isMale(context),
                                    recommendation.getPlanIndexForId(tdWorkout.getWorkoutId())
                            )
                    )
            );
            openWorkoutIntro(workoutData, context);
        } else {
            // startWorkoutFromData drops a null result, so an unknown workout id opens nothing.
            startWorkoutFromData(context, Analytics.INSTANCE.getWorkoutData(context, tdWorkout.getWorkoutId()));
        }
    }

    private void startWorkoutFromData(Context context, WorkoutData workoutData) {
        if (workoutData != null) {
            openWorkoutIntro(workoutData, context);
        }
    }

    protected void showPopupMenu(TdWorkout tdWorkout, View view, Activity activity) {
        // Deleting is not done in the popup callback; it goes through the confirmation dialog
        // first.
        popupWindow = DeletePopupHelper.showDeletePopup(activity, view, () -> {
            requestDelete(tdWorkout, activity);
        });
    }

    // 请求删除锻炼项目
    private void requestDelete(TdWorkout tdWorkout, Activity activity) {
        showDeleteDialog(tdWorkout, activity);
    }

    // 显示删除确认对话框
    private void showDeleteDialog(TdWorkout tdWorkout, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.delete_song));
        // On confirm, the deletion is reported with tdWorkout.getId(), not getWorkoutId(). After
        // that, the shared HistoryUpdatedEvent instance and a new RefreshEvent are posted, so
        // EventBus subscribers to either type are notified.
        builder.setPositiveButton(R.string.delete_from_device, (dialog, which) -> {
            EventLogger.logEvent(context, StringDecoder.decode("", ""), "");
            TdWorkoutReporter.reportDelete(context, tdWorkout.getId());
            EventBus.getDefault().post(HistoryUpdatedEvent.INSTANCE);
            EventBus.getDefault().post(new RefreshEvent());
        });
        // The null listener means that Cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null).show();
    }


}
