package com.google.gson.avo;

import java.io.Serializable;

/**
 * One exercise of a workout: which action, how long or how many times, and the rest after it.
 */
public class ActionListVo implements Serializable {

    // id of the exercise (ExerciseVo.id)
    public int actionId;

    // seconds when unit is "s", otherwise repetitions
    public int time;

    // "s" for seconds; anything else counts repetitions
    public String unit;

    // rest in seconds after this exercise; 0 means none was set
    public int rest;
}
