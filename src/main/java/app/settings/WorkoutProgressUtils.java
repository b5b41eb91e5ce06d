/*
 * Tracks workout progress plus a few related helpers. Per-day progress lives as a list in
 * ProgressPref and is mirrored in AppState's progressByKey map, keyed by workout id, day and level
 * joined with StringDecoder separators; saveProgress and resetProgress read a fresh copy, edit it,
 * write the list back, then empty and refill the shared map. Separate int records in AppPrefs,
 * under keys from buildKey, hold a saved index and best progress. The class also runs tasks on a
 * shared two-thread pool, formats labels and durations, and caches explore image URLs per workout
 * id.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.avo.DayVo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.StringDecoder;
import app.state.AppState;
import analytics.AppContextHolder;
import explore.ExploreConfigFactory;
import model.ExploreConfig;
import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper;
import yoga.beginners.workout.dailyyoga.weightloss.utils.FinishedDayStore;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ProgressPref;
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.ExerciseProgressVo;

public class WorkoutProgressUtils {

    /**
     * Created when the class loads, and again by ensureExecutor after shutdownExecutor has cleared
     * it.
     */
    private static ExecutorService executor;
    /**
     * Workout id to image URL, filled once by loadImagePaths and returned as the same shared map
     * to each caller.
     */
    private static HashMap<Long, String> cacheById = new HashMap<>();

    static {
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Both save helpers commit synchronously to a key from StringDecoder.
     */
    public static void saveProgressCount(final Context context, final int count) {
        AppPrefs.setIntCommit(context, StringDecoder.decode("", ""), count);
    }

    public static void saveProgressCode(final Context context, final int progress) {
        AppPrefs.setIntCommit(context, StringDecoder.decode("", ""), progress);
    }

    /**
     * A null or empty value both show as an empty string.
     */
    public static void setTextOrEmpty(final TextView tv, final String value) {
        if (TextUtils.isEmpty(value)) {
            tv.setText("");
        } else {
            tv.setText(value);
        }
    }

    /**
     * The action, both extra names and the MIME type come from StringDecoder; subject and text are
     * added as the two extras in that order.
     */
    public static void sendShareIntent(final Context context, final String subject, final String text) {
        Intent intent = new Intent();
        intent.setAction(StringDecoder.decode("", ""));
        intent.putExtra(StringDecoder.decode("", ""), subject);
        intent.putExtra(StringDecoder.decode("", ""), text);
        intent.setType(StringDecoder.decode("", ""));
        context.startActivity(intent);
    }

    /**
     * Local day number: the zone offset at that instant is added before dividing by the
     * milliseconds in a day, so times on the same local date share a code.
     */
    private static long dayCode(long millis) {
        TimeZone tz = TimeZone.getDefault();
        return (millis + (long) tz.getOffset(millis)) / 86400000L;
    }

    private static void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
    }

    /**
     * A task is dropped silently if the pool was shut down by some other route; after
     * shutdownExecutor a new pool is built instead.
     */
    public static void postTask(final Runnable task) {
        ensureExecutor();
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(task);
    }

    /**
     * Always 0, so every key from buildCurrentKey and buildKeyForIndex carries count 0.
     */
    @Deprecated
    public static int getLegacyCount(Context context) {
        return 0;
    }

    /**
     * Appends a StringDecoder suffix; updateMaxRecord stores a timestamp under the result, beside
     * its progress key.
     */
    public static String keyFor(String suffix) {
        return suffix + StringDecoder.decode("", "");
    }

    /**
     * Places count and then level between three StringDecoder fragments, so count 0 and level 2
     * give fragment, 0, fragment, 2, fragment.
     */
    public static String buildKey(int count, int level) {
        return StringDecoder.decode("", "") + count + StringDecoder.decode("", "") + level + StringDecoder.decode("", "");
    }

    public static String buildCurrentKey(Context context) {
        return buildKey(getLegacyCount(context), getSavedProgressIndex(context));
    }

    public static String buildKeyForIndex(Context context, int index) {
        int max = getLegacyCount(context);
        return buildKey(max, index);
    }

    /**
     * -1 marks an unset index; updateMaxRecord stops when it sees it.
     */
    public static int getLastSavedIndex(Context context) {
        return AppPrefs.getInt4(context, StringDecoder.decode("", ""), -1);
    }

    /**
     * The index is zero-based and the label one-based: index 0 fills dayx with 1. -1 gives an
     * empty label, as does any exception while formatting.
     */
    public static String getDayLabel(Context context, int index) {
        if (index == -1) {
            return "";
        }
        try {
            return context.getString(R.string.dayx, "" + (index + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * duration is divided by 60 and rounded half up, so 150 gives 3 and 89 gives 1; count is shown
     * as is, and the two strings are joined by a StringDecoder separator.
     */
    public static String getDurationLabel(Context context, DayVo day, int count, int duration) {
        String val1 = context.getString(R.string.x_mins, "" + Math.round((duration / 60.0f)));
        String val2 = context.getString(R.string.x_exercises, "" + count);
        return val1 + StringDecoder.decode("", "") + val2;
    }

    /**
     * The hour part appears only when at least one hour is present, and minutes and seconds come
     * from what remains; sub-second milliseconds are dropped. 3,725,000 ms gives 3725 s, so 1
     * hour, then 2 minutes and 5 seconds; 125,000 ms gives just 2 minutes and 5 seconds.
     */
    public static String formatDuration(long durationMs) {
        long totalSec = durationMs / 1000;
        long hr = totalSec / 3600;
        StringBuilder sb = new StringBuilder();
        if (hr > 0) {
            sb.append(hr);
            sb.append(StringDecoder.decode("", ""));
            totalSec = totalSec % 3600;
        }
        sb.append(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), totalSec / 60, totalSec % 60));
        return sb.toString();
    }

    /**
     * Progress stored under the key for the saved index, or -1 when none is stored.
     */
    public static int getCurrentProgress(Context context) {
        return AppPrefs.getInt4(context, buildCurrentKey(context), -1);
    }

    public static int getProgressFor(Context context, int index) {
        return AppPrefs.getInt4(context, buildKeyForIndex(context, index), -1);
    }

    /**
     * 655 maps to 2, 654 to 1, and every other id, 653 included, to 0; saveProgress uses this to
     * pick its per-level counter key.
     */
    public static int mapWorkoutIdToLevel(long workoutId) {
        if (workoutId == 655L) return 2;
        if (workoutId == 654L) return 1;
        return 0;
    }

    public static int getSavedProgressIndex(Context context) {
        return AppPrefs.getInt4(context, StringDecoder.decode("", ""), -1);
    }

    public static HashMap<String, ExerciseProgressVo> getProgressMap(Context context) {
        return loadProgressMap(context, false);
    }

    /**
     * With refresh true, a fresh map is built from ProgressPref and returned without touching the
     * shared cache, so callers may edit it freely. Otherwise the shared map is refilled in place
     * only when empty, keeping the same instance for anyone holding it, and then returned. If two
     * list entries share a key, the later one wins.
     */
    public static HashMap<String, ExerciseProgressVo> loadProgressMap(Context context, boolean refresh) {
        if (refresh || AppState.getInstance().progressByKey == null || AppState.getInstance().progressByKey.size() == 0) {
            List<ExerciseProgressVo> list = ProgressPref.INSTANCE.getProgressList();
            HashMap<String, ExerciseProgressVo> tempMap = new HashMap<>();
            for (ExerciseProgressVo item : list) {
                String key = item.getWorkoutId() + StringDecoder.decode("", "") + item.getDay() + StringDecoder.decode("", "") + item.getLevel();
                tempMap.put(key, item);
            }
            if (refresh) {
                return tempMap;
            }
            AppState.getInstance().progressByKey.clear();
            AppState.getInstance().progressByKey.putAll(tempMap);
        }
        return AppState.getInstance().progressByKey;
    }

    public static String getWeekLabel(Context context, String weekNum) {
        return context.getString(R.string.weekx, weekNum);
    }

    public static boolean isMale(Context context) {
        return AppPrefs.getGender(context) == 1;
    }

    /**
     * The 24-hour window rejects distant times before comparing local day codes; 23:00 and 01:00
     * the next day are 2 hours apart but have different codes, so the result is false.
     */
    public static boolean isSameDay(long first, long second) {
        long diff = first - second;
        if (diff < 86400000L && diff > -86400000L) {
            return dayCode(first) == dayCode(second);
        }
        return false;
    }

    /**
     * For each id in an array from the explore config, finds that id's entry in the full config
     * and, when its base object has the expected field, reads each remote entry's workout id and
     * file name, joins the file name to baseImagePath and converts it with ExploreImageHelper. On
     * a parse failure the exception is printed and whatever was added so far is returned; since
     * the cache is then non-empty, later calls return it without parsing again.
     */
    public static HashMap<Long, String> loadImagePaths() {
        try {
            if (!cacheById.isEmpty()) {
                return cacheById;
            }

            ExploreConfig cfg = ExploreConfigFactory.createExploreConfig(AppContextHolder.getContext());
            JSONObject rawJson = new JSONObject(cfg.exploreConfig);
            JSONObject rawJson2 = new JSONObject(cfg.allConfig);

            JSONArray jArr = rawJson.getJSONArray(StringDecoder.decode("", ""));
            JSONObject infoMap = rawJson2.getJSONObject(StringDecoder.decode("", ""));

            for (int i = 0; i < jArr.length(); i++) {
                int id = jArr.getInt(i);
                JSONObject pkg = infoMap.getJSONObject("" + id);
                JSONObject base = pkg.getJSONObject(StringDecoder.decode("", ""));
                JSONObject imgCfg = base.getJSONObject(StringDecoder.decode("", ""));

                if (base.has(StringDecoder.decode("", ""))) {
                    JSONArray remote = imgCfg.getJSONArray(StringDecoder.decode("", ""));
                    for (int j = 0; j < remote.length(); j++) {
                        JSONObject obj = remote.getJSONObject(j);
                        JSONObject typeObj = obj.getJSONObject(StringDecoder.decode("", ""));
                        String wid = obj.getJSONObject(StringDecoder.decode("", ""))
                            .getString(StringDecoder.decode("", ""));
                        String fileName = typeObj.getJSONObject(StringDecoder.decode("", ""))
                            .getString(StringDecoder.decode("", ""));
                        String localPath = cfg.baseImagePath + File.separator + fileName;
                        ExploreImageHelper helper = ExploreImageHelper.INSTANCE;
                        cacheById.put(Long.parseLong(wid), helper.buildExploreImageUrl(localPath));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cacheById;
    }

    /**
     * Stops the shared executor.
     */
    public static void shutdownExecutor() {
        // Clearing the field lets postTask build a new pool later; tasks already submitted still
        // run, because shutdown does not interrupt them.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Each entry whose key starts with the workout id plus separator gets progress 0 and a fresh
     * modify time, other entries are kept, and the full list is written back before the shared map
     * is emptied and rebuilt. The current-index record is then set to -1, and for ids 653, 654 and
     * 655 one int and one string in AppPrefs are also reset.
     */
    public static void resetProgress(Context context, long workoutId) {
        HashMap<String, ExerciseProgressVo> map = loadProgressMap(context, true);
        Iterator<String> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            String k = keys.next();
            ExerciseProgressVo vo = map.get(k);
            if (k.startsWith(workoutId + StringDecoder.decode("", ""))) {
                vo.setProgress(0);
                vo.setModifyTime(System.currentTimeMillis());
                // Replacing the value of an existing key is not a structural change, so the keySet
                // iterator stays valid.
                map.put(k, vo);
            }
        }

        List<ExerciseProgressVo> list = new ArrayList<>();
        list.addAll(map.values());
        ProgressPref.INSTANCE.setProgressList(list);
        AppState.getInstance().progressByKey.clear();
        getProgressMap(context);

        clearCurrentProgress(context);

        if (workoutId == 653L) {
            AppPrefs.setInt(context, StringDecoder.decode("", ""), 0);
            AppPrefs.setString(context, StringDecoder.decode("", ""), "");
        } else if (workoutId == 654L) {
            AppPrefs.setInt(context, StringDecoder.decode("", ""), 0);
            AppPrefs.setString(context, StringDecoder.decode("", ""), "");
        } else if (workoutId == 655L) {
            AppPrefs.setInt(context, StringDecoder.decode("", ""), 0);
            AppPrefs.setString(context, StringDecoder.decode("", ""), "");
        }
    }

    /**
     * Returns at once while either saved index is -1. Otherwise, when the last saved index exceeds
     * the progress stored for the current index, it is committed under the key for the given
     * index, and DateUtils.now is stored under keyFor of that key. Any exception is printed and
     * ignored.
     */
    public static void updateMaxRecord(Context context, int index) {
        try {
            if (getLegacyCount(context) == -1 || getSavedProgressIndex(context) == -1 || getLastSavedIndex(context) == -1) {
                return;
            }

            int currentProgress = getCurrentProgress(context);
            int finalProgress = getLastSavedIndex(context);

            if (finalProgress > currentProgress) {
                String key = buildKeyForIndex(context, index);
                AppPrefs.setIntCommit(context, key, finalProgress);
                long timestamp = DateUtils.now();
                AppPrefs.setLong(context, keyFor(key), timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry for this workout, day and level is replaced with val and the current time, then
     * the list and shared map are refreshed as in resetProgress.
     */
    public static void saveProgress(final Context context, final long workoutId, final int day, final int level, final int val) {
        HashMap<String, ExerciseProgressVo> progressCache = loadProgressMap(context, true);
        String key = workoutId + StringDecoder.decode("", "") + day + StringDecoder.decode("", "") + level;
        ExerciseProgressVo vo = new ExerciseProgressVo(workoutId, day, level, val, System.currentTimeMillis());
        progressCache.put(key, vo);

        List<ExerciseProgressVo> listCopy = new ArrayList<>();
        listCopy.addAll(progressCache.values());
        ProgressPref.INSTANCE.setProgressList(listCopy);

        AppState.getInstance().progressByKey.clear();
        getProgressMap(context);

        int lvl = mapWorkoutIdToLevel(workoutId);
        String pKey = StringDecoder.decode("", "") + lvl;
        int stored = AppPrefs.getInt4(context, pKey, 0);
        // The per-level counter only moves forward from the stored day: with 3 stored, day 3 at
        // 100 stores 4 and passes level and day to FinishedDayStore.recordFinishedDay, day 5 below
        // 100 stores 5, and day 2 changes nothing.
        if (day >= stored) {
            if (val == 100) {
                AppPrefs.setInt(context, pKey, day + 1);
                FinishedDayStore.INSTANCE.recordFinishedDay(context, lvl, day);
            } else {
                AppPrefs.setInt(context, pKey, day);
            }
        }
    }

    /**
     * -1 matches the default getCurrentProgress returns, so the record reads as unset afterwards.
     */
    public static void clearCurrentProgress(Context context) {
        String key = buildCurrentKey(context);
        AppPrefs.setIntCommit(context, key, -1);
    }
}
