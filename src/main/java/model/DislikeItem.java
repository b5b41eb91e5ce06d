package model;

/**
 * The user's verdict on one exercise of one workout, kept in DislikePref and merged on sync: the
 * newer record (by updateTime) wins. Status 0 = liked, 1 = disliked, 2 = cleared.
 */
public class DislikeItem {

    private long workoutId;
    private int actionId;
    private int status;
    private long updateTime;

    public DislikeItem() {
    }

    public DislikeItem(long workoutId, int actionId, int status, long updateTime) {
        this.workoutId = workoutId;
        this.actionId = actionId;
        this.status = status;
        this.updateTime = updateTime;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public int getActionId() {
        return actionId;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
