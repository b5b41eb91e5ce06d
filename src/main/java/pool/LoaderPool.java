package pool;

import android.content.Context;

import com.google.gson.avo.ActionListVo;

import app.workout.BaseLoader;
import app.workout.WorkoutLoader;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs workout loads, at most {@code max} at once; later ones wait for a free place. A load of a workout
 * that is already loading is not started twice: the running one is handed out.
 */
public class LoaderPool implements BaseLoader.LoadListener {

    private final int max;
    private final Map<Long, WorkoutLoader> running = new HashMap<>();
    private final ArrayDeque<WorkoutLoader> waiting = new ArrayDeque<>();

    public LoaderPool(int max) {
        this.max = max;
    }

    public synchronized WorkoutLoader obtain(Context context, long workoutId, boolean loop, int dayIndex, boolean preload,
                                             String language, List<ActionListVo> actions, boolean enabled) {
        WorkoutLoader loader = running.get(workoutId);
        if (loader != null) {
            return loader;
        }
        for (WorkoutLoader queued : waiting) {
            if (queued.getParams().getWorkoutId() == workoutId) {
                return queued;
            }
        }
        loader = new WorkoutLoader(context, new WorkoutLoader.WorkoutParams(workoutId, loop, dayIndex, preload,
                language, actions, enabled), this);
        if (running.size() < max) {
            running.put(workoutId, loader);
            loader.start();
        } else {
            waiting.add(loader);
        }
        return loader;
    }

    @Override
    public synchronized void onLoaded(long key) {
        running.remove(key);
        WorkoutLoader next = waiting.poll();
        if (next != null) {
            running.put(next.getParams().getWorkoutId(), next);
            next.start();
        }
    }
}
