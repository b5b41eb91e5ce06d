package pool;

import android.content.Context;

import app.workout.BaseLoader;
import app.workout.WorkoutDownloader;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs workout downloads, at most {@code max} at once; later ones wait for a free place. A download of a
 * workout that is already downloading is not started twice: the running one is handed out.
 */
public class DownloaderPool implements BaseLoader.LoadListener {

    private final int max;
    private final Map<Long, WorkoutDownloader> running = new HashMap<>();
    private final ArrayDeque<WorkoutDownloader> waiting = new ArrayDeque<>();

    public DownloaderPool(int max) {
        this.max = max;
    }

    public synchronized WorkoutDownloader obtain(Context context, long workoutId, int version, boolean preload, boolean loop) {
        WorkoutDownloader downloader = running.get(workoutId);
        if (downloader != null) {
            return downloader;
        }
        for (WorkoutDownloader queued : waiting) {
            if (queued.getParams().getWorkoutId() == workoutId) {
                return queued;
            }
        }
        downloader = new WorkoutDownloader(context, workoutId, version, this);
        if (running.size() < max) {
            running.put(workoutId, downloader);
            downloader.start();
        } else {
            waiting.add(downloader);
        }
        return downloader;
    }

    @Override
    public synchronized void onLoaded(long key) {
        running.remove(key);
        WorkoutDownloader next = waiting.poll();
        if (next != null) {
            running.put(next.getParams().getWorkoutId(), next);
            next.start();
        }
    }
}
