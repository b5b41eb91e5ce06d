package request;

import app.workout.WorkoutLoader;
import manager.WorkoutHelper;

/** A workout load handed out to its caller, who can listen to its outcome. */
public class LoadRequest {

    private final WorkoutLoader loader;

    public LoadRequest(WorkoutLoader loader) {
        this.loader = loader;
    }

    /** The outcome reaches {@code callback} on the main thread. */
    public void setCallback(WorkoutHelper.WorkoutCallback callback) {
        loader.setListener(callback);
    }
}
