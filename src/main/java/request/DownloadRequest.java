package request;

import app.workout.WorkoutDownloader;
import workout.WorkoutManager;

/** A workout download handed out to its caller, who can follow its progress and outcome. */
public class DownloadRequest {

    private final WorkoutDownloader downloader;

    public DownloadRequest(WorkoutDownloader downloader) {
        this.downloader = downloader;
    }

    /** Progress and outcome reach {@code callback} on the main thread. */
    public void setCallback(WorkoutManager.Callback callback) {
        downloader.setCallback(callback);
    }
}
