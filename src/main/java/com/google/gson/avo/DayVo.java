package com.google.gson.avo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One day of a plan: its name (the day number as text) and its exercises; an empty list is a
 * rest day.
 */
public class DayVo implements Serializable {

    public String name;

    public List<ActionListVo> dayList = new ArrayList<>();
}
