package store;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.avo.DayVo;

import analytics.AppContextHolder;
import assets.AssetDecoder;

import java.util.Arrays;
import java.util.List;

/**
 * The workouts bundled with the app: the asset {@link #DAYS_DIR}/&lt;workout id&gt;.json holds a workout's
 * days (a JSON list of DayVo).
 */
public final class NativeWorkouts {

    public static final String DAYS_DIR = "workouts/days";

    private NativeWorkouts() {
    }

    /** Whether the app brings the workout's days. */
    public static boolean isNative(long workoutId) {
        try {
            String[] names = AppContextHolder.getAppContext().getAssets().list(DAYS_DIR);
            return names != null && Arrays.asList(names).contains(workoutId + ".json");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The workout's days, or null when the app does not bring them. */
    public static List<DayVo> loadDays(Context context, long workoutId, boolean hasProgress) {
        String json = AssetDecoder.readText(context.getAssets(), DAYS_DIR + "/" + workoutId + ".json");
        if (json == null) {
            return null;
        }
        DayVo[] days = new Gson().fromJson(json, DayVo[].class);
        return days == null ? null : Arrays.asList(days);
    }
}
