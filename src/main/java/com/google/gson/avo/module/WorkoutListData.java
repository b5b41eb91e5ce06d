package com.google.gson.avo.module;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of workouts shown together under one name, with its pictures and the page it was opened
 * from.
 */
public class WorkoutListData implements Serializable {

    public long id;

    public String name;

    public String content;

    public String icon;

    public String coverImage;

    public String formPageInfo;

    public DetailLink detailLink;

    public List<WorkoutData> workoutDataList = new ArrayList<>();

    /** A list can be opened once it holds a workout. */
    public boolean isOk() {
        return workoutDataList != null && !workoutDataList.isEmpty();
    }

    public DetailLink getDetailLink(Context context) {
        return detailLink;
    }
}
