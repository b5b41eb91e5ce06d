package store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.avo.DayVo;

import analytics.AppContextHolder;
import util.WorkoutPaths;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The workouts downloaded from the workout server, one folder per version (see WorkoutPaths); a version is
 * on the device once its days.json is there.
 */
public final class ServiceWorkouts {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ServiceWorkouts() {
    }

    public static Handler getMainHandler() {
        return MAIN;
    }

    /** The days of a downloaded version; empty when they cannot be read. */
    public static List<DayVo> loadDays(Context context, long workoutId, int version, boolean hasProgress) {
        File file = new File(WorkoutPaths.getWorkoutDir(context, workoutId, version), "days.json");
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            DayVo[] days = new Gson().fromJson(json, DayVo[].class);
            return days == null ? new ArrayList<>() : Arrays.asList(days);
        } catch (IOException | RuntimeException e) {
            return new ArrayList<>();
        }
    }

    public static boolean isDownloaded(Context context, long workoutId) {
        return getLocalVersions(context).containsKey(workoutId);
    }

    /** The newest version on the device of each downloaded workout. */
    public static Map<Long, Integer> getLocalVersions(Context context) {
        Map<Long, Integer> versions = new HashMap<>();
        File[] workouts = new File(context.getFilesDir(), "workouts").listFiles(File::isDirectory);
        if (workouts == null) {
            return versions;
        }
        for (File workout : workouts) {
            File[] dirs = workout.listFiles(dir -> new File(dir, "days.json").isFile());
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                try {
                    long id = Long.parseLong(workout.getName());
                    int version = Integer.parseInt(dir.getName());
                    Integer known = versions.get(id);
                    if (known == null || version > known) {
                        versions.put(id, version);
                    }
                } catch (NumberFormatException ignored) {
                    // not a workout folder
                }
            }
        }
        return versions;
    }

    /**
     * The newest version of the workout that is known: no workout server tells of versions in this build,
     * so it is the one on the device (0 when there is none).
     */
    public static int getRemoteVersion(long workoutId) {
        Integer local = getLocalVersions(AppContextHolder.getAppContext()).get(workoutId);
        return local == null ? 0 : local;
    }

    public static boolean hasNewVersion(long workoutId, int version) {
        return getRemoteVersion(workoutId) > version;
    }
}
