/*
 * Runs a download on a thread of its own: it streams the zip into the cache directory, unpacks it
 * into the workout's folder, checks that days.json arrived and then deletes the zip. Every outcome
 * goes through finish, which posts to the main looper, so progress, the callback and the
 * LoadListener all run on the main thread. Posted tasks read callback when they run, so a callback
 * set after start still hears the posts that run after it is set.
 */
package app.workout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.zip.ZipUtils;
import kotlin.Unit;
import util.WorkoutPaths;
import workout.WorkoutManager;
import yoga.beginners.workout.dailyyoga.weightloss.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one version of a workout from the workout server (the setting R.string.workout_server_url):
 * &lt;server&gt;/&lt;workout id&gt;/&lt;version&gt;.zip, unpacked into the workout's folder (see WorkoutPaths).
 * Progress (0-100) and the outcome reach the callback on the main thread.
 */
public class WorkoutDownloader extends BaseLoader {

    private final int version;
    private final LoadListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private WorkoutManager.Callback callback;

    public WorkoutDownloader(Context context, long workoutId, int version, LoadListener listener) {
        super(context, new LoadParams() {
            @Override
            public long getWorkoutId() {
                return workoutId;
            }
        });
        this.version = version;
        this.listener = listener;
    }

    public void setCallback(WorkoutManager.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        new Thread(this::download, "download_workout:" + getParams().getWorkoutId()).start();
    }

    private void download() {
        long workoutId = getParams().getWorkoutId();
        String server = context.getString(R.string.workout_server_url);
        // An empty server setting fails before any connection or file is made.
        if (server.isEmpty()) {
            finish("no workout server is set");
            return;
        }
        File dir = new File(WorkoutPaths.getWorkoutDir(context, workoutId, version));
        File zip = new File(context.getCacheDir(), "workout_" + workoutId + "_" + version + ".zip");
        try {
            URLConnection connection = new URL(server + "/" + workoutId + "/" + version + ".zip").openConnection();
            // This is -1 when the server sends no length; progress is then never posted.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Computed in long before the cast; e.g. 4096 of 16384 bytes gives 25.
                        int percent = (int) (done * 100 / total);
                        main.post(() -> {
                            if (callback != null) {
                                callback.onProgress(percent);
                            }
                        });
                    }
                }
            }
            // A one-element array lets the unzip lambda set the error; a null message from it
            // still counts as a failure.
            String[] error = {null};
            ZipUtils.INSTANCE.unzip(zip, dir.getPath(), null, message -> {
                error[0] = message == null ? "unzip failed" : message;
                return Unit.INSTANCE;
            });
            // A zip that unpacks without error but has no days.json directly in the folder is
            // still reported as an error.
            if (error[0] == null && !new File(dir, "days.json").isFile()) {
                error[0] = "the download holds no days.json";
            }
            finish(error[0]);
        } catch (IOException e) {
            finish(e.toString());
        } finally {
            // Runs after success, failure and the exception alike, so a partly written zip is
            // removed too.
            zip.delete();
        }
    }

    /** Reports the outcome: success when {@code error} is null. */
    private void finish(String error) {
        main.post(() -> {
            if (callback != null) {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
            // The LoadListener gets the workout id on success and failure alike; only the callback
            // learns which.
            if (listener != null) {
                listener.onLoaded(getParams().getWorkoutId());
            }
        });
    }
}
