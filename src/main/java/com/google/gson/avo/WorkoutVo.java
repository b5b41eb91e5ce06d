package com.google.gson.avo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import exercise.model.ExerciseVo;

/**
 * A workout ready to play: its exercises in order, with the pictures and the details of each
 * exercise, both keyed by action id.
 */
public class WorkoutVo implements Serializable {

    private long workoutId;
    private List<ActionListVo> dataList;
    private Map<Integer, ActionFrames> actionFramesMap;
    private Map<Integer, ExerciseVo> exerciseVoMap;

    public WorkoutVo(long workoutId, List<ActionListVo> dataList, Map<Integer, ActionFrames> actionFramesMap,
                     Map<Integer, ExerciseVo> exerciseVoMap) {
        this.workoutId = workoutId;
        this.dataList = dataList;
        this.actionFramesMap = actionFramesMap;
        this.exerciseVoMap = exerciseVoMap;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public List<ActionListVo> getDataList() {
        return dataList;
    }

    public Map<Integer, ActionFrames> getActionFramesMap() {
        return actionFramesMap;
    }

    public Map<Integer, ExerciseVo> getExerciseVoMap() {
        return exerciseVoMap;
    }

    /** The same workout with another list of exercises; pictures and details are shared. */
    public WorkoutVo clone(List<ActionListVo> dataList) {
        return new WorkoutVo(workoutId, dataList, actionFramesMap, exerciseVoMap);
    }
}
