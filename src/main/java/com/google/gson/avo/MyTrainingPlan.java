package com.google.gson.avo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A plan the user made. Its exercises are kept apart from the plan and set on it when it is read.
 */
public class MyTrainingPlan implements Serializable {

    private boolean deleted;
    private List<ActionListVo> actions = new ArrayList<>();

    public boolean isDeleted() {
        return deleted;
    }

    public List<ActionListVo> getActions() {
        return actions;
    }

    public void setActions(List<ActionListVo> actions) {
        this.actions = actions;
    }
}
