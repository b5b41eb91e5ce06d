package com.google.gson.avo.module;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Map;

import model.ConfigGroup;
import model.ConfigItem;

/**
 * What the search screen offers before anything is typed: the groups of suggested workouts and
 * lists, the chip of each suggestion, and what a click on one opens. The workout maps last handed
 * in are kept for the subclass.
 */
public abstract class DisSearchConfigAdapter {

    protected Activity mActivity;

    protected Map<Long, WorkoutData> mWorkoutDataMap;

    protected Map<Long, WorkoutListData> mWorkoutListDataMap;

    public DisSearchConfigAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public abstract ArrayList<ConfigGroup> getConfigGroupList(Context context);

    public Map<Long, WorkoutData> getWorkoutDataMap(Context context, Map<Long, WorkoutData> workoutDataMap) {
        mWorkoutDataMap = workoutDataMap;
        return workoutDataMap;
    }

    public Map<Long, WorkoutListData> getWorkoutListDataMap(Context context, Map<Long, WorkoutListData> workoutListDataMap) {
        mWorkoutListDataMap = workoutListDataMap;
        return workoutListDataMap;
    }

    public abstract View addFlowItemView(Context context, ViewGroup parent, ConfigItem item);

    public abstract void clickWorkout(Context context, WorkoutData workoutData);

    public abstract void clickWorkoutList(Context context, WorkoutListData workoutListData);

    /** One search hit: a WorkoutData or a WorkoutListData, and the text it was found by. */
    public static class SearchResultVo {

        public Object item;

        public CharSequence titleString;
    }
}
