/*
 * Computes workout durations, rest times and progress totals, and maps level codes 0, 1 and 2 to
 * titles, names, images and keys. calculateTotalDuration walks an action list. For each action it
 * adds that action's time, using isTimedUnit and parseLevelCode to pick the multiplier, and then
 * adds a rest from getRestSeconds. getRestSeconds loads the action map from ActionCache on every
 * call. Progress lookups read the map from WorkoutProgressUtils and find entries through keys laid
 * out by buildProgressKey.
 */
package app.state;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.avo.ActionListVo;

import app.cache.ActionCache;
import app.common.StringDecoder;
import app.settings.WorkoutProgressUtils;

import exercise.model.ExerciseVo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.ExerciseProgressVo;

public class ExerciseUtils {

    /**
     * Turns a null cache result into an empty map, so callers can query the result without a null
     * check.
     */
    public static Map<Integer, ExerciseVo> loadActionMap(Context context) {
        Map<Integer, ExerciseVo> res = ActionCache.INSTANCE.loadActions(context, StringDecoder.decode("", "") + File.separator + StringDecoder.decode("", ""));
        return res != null ? res : new HashMap<>();
    }

    public static int calculateTotalDuration(
            Context context,
            List<ActionListVo> workouts,
            boolean excludeWarmUp
    ) {
        int total = 0;

        // A null or empty list gives 0.
        if (workouts != null && workouts.size() > 0) {
            for (int i = 0; i < workouts.size(); i++) {
                ActionListVo w = workouts.get(i);
                // A null element is skipped entirely, together with its rest, so a null last
                // element means the final 10 is not added.
                if (w == null) continue;

                if (isTimedUnit(w.unit)) {
                    total += w.time;
                } else {
                    // Non-timed units count three times their time value, e.g. a time of 12 adds
                    // 36.
                    total += w.time * 3;
                }

                // The last action adds a fixed 10 instead of a rest. Example: two timed actions of
                // 30 with rest 0 give 30, plus a rest of 10 (the time 30 capped by
                // getRestSeconds), plus 30, plus 10, for 80.
                if (i == workouts.size() - 1) {
                    total += 10;
                } else {
                    // A rest of 0 falls back to the action's own time.
                    int baseRest = w.rest == 0 ? w.time : w.rest;
                    int nextActionId = (i + 1 < workouts.size()) ? workouts.get(i + 1).actionId : -1;
                    total += getRestSeconds(context, w.actionId, baseRest, nextActionId);
                }
            }
        }
        return total;
    }

    /**
     * Maps a unit string to 0, 1 or 2. A null string, or one that matches none of the compared
     * values, falls back to 1.
     */
    private static int parseLevelCode(String unitValue) {
        if (unitValue != null) {
            if (TextUtils.equals(unitValue, "")) {
                return 1;
            }
            if (TextUtils.equals(unitValue, StringDecoder.decode("", ""))) {
                return 0;
            }
            if (TextUtils.equals(unitValue, StringDecoder.decode("", ""))) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Joins the level word and the plan word with a line break. Codes outside 0 to 2 give an empty
     * string.
     */
    public static String getLevelTitle(Context context, int levelCode) {
        if (levelCode == 0) {
            return context.getString(R.string.beginner) + "\n" + context.getString(R.string.plan);
        } else if (levelCode == 1){
            return context.getString(R.string.intermediate) + "\n" + context.getString(R.string.plan);
        } else if (levelCode == 2){
            return context.getString(R.string.advanced) + "\n" + context.getString(R.string.plan);
        } else {
            return "";
        }
    }

    /**
     * Codes outside 0 to 2 fall back to the beginner images for the chosen gender.
     */
    public static int getLevelImageRes(boolean isMale,int levelCode){
        if (levelCode == 0) {
            return isMale ? R.drawable.introduce_head_beginner_man : R.drawable.introduce_head_beginner_women;
        } else if (levelCode == 1){
            return isMale ? R.drawable.introduce_head_inter_man : R.drawable.introduce_head_inter_women;
        } else if (levelCode == 2){
            return isMale ? R.drawable.introduce_head_advanced_man : R.drawable.introduce_head_advanced_women;
        } else {
            return isMale ? R.drawable.introduce_head_beginner_man : R.drawable.introduce_head_beginner_women;
        }
    }

    public static String getLevelKey(int levelCode) {
        if (levelCode == 0) {
            return StringDecoder.decode("", "");
        } else if (levelCode == 1){
            return StringDecoder.decode("", "");
        } else if (levelCode == 2){
            return StringDecoder.decode("", "");
        } else {
            return "";
        }
    }

    /**
     * Same words as getLevelTitle, but joined by a space instead of a line break.
     */
    public static String getLevelName(Context context, int levelCode) {
        if (levelCode == 0) {
            return context.getString(R.string.beginner) + " " + context.getString(R.string.plan);
        } else if (levelCode == 1){
            return context.getString(R.string.intermediate) + " " + context.getString(R.string.plan);
        } else if (levelCode == 2){
            return context.getString(R.string.advanced) + " " + context.getString(R.string.plan);
        } else {
            return "";
        }
    }

    /**
     * Adds up getProgress of every stored entry whose key starts with the workout id and level
     * code prefix that buildProgressKey produces. A level code of -1 returns 0 at once.
     * Multiplying by 100 and dividing by totalParts (100) leaves the sum as it is, e.g. entries of
     * 40 and 25 give 65.
     */
    public static int getTotalProgress(Context context, long workoutId, int levelCode) {
        if (levelCode == -1) {
            return 0;
        }
        int progressTotal = 0;
        int totalParts = 100;
        HashMap<String, ExerciseProgressVo> progressByKey = WorkoutProgressUtils.getProgressMap(context);
        Set<String> keys = progressByKey.keySet();
        for (String key : keys) {
            ExerciseProgressVo progress = progressByKey.get(key);
            if (key != null
                    && key.startsWith(workoutId + StringDecoder.decode("", "") + levelCode + StringDecoder.decode("", ""))
                    && progress != null) {
                progressTotal += progress.getProgress();
            }
        }
        return (progressTotal * 100) / totalParts;
    }

    /**
     * Returns null when nothing is stored under the built key.
     */
    public static ExerciseProgressVo getExerciseProgress(Context context, long workoutId, int levelCode, int posIndex) {
        HashMap<String, ExerciseProgressVo> progressByKey = WorkoutProgressUtils.getProgressMap(context);
        String key = buildProgressKey(context, workoutId, levelCode, posIndex);
        return progressByKey.get(key);
    }

    /**
     * The key is the workout id, a separator, the level code, a separator and the position.
     * getTotalProgress matches its first parts as a prefix, so changing the layout here changes
     * which entries that method counts.
     */
    public static String buildProgressKey(Context context, long workoutId, int levelCode, int posIndex) {
        return workoutId + StringDecoder.decode("", "") + levelCode + StringDecoder.decode("", "") + posIndex;
    }

    /**
     * Caps any base rest of 10 or more at 10 and keeps smaller values, e.g. 30 becomes 10 and 8
     * stays 8. Both branches apply the same cap, whether or not the current id is in the loaded
     * map.
     */
    public static int getRestSeconds(Context context, int curActionId, int baseRest, int nextActionId) {
        int rest = baseRest;
        Map<Integer, ExerciseVo> actionInfoMap = loadActionMap(context);
        if (actionInfoMap != null && actionInfoMap.containsKey(Integer.valueOf(curActionId)) && actionInfoMap.get(Integer.valueOf(curActionId)) != null) {
            if (baseRest >= 10) {
                rest = 10;
            }
        } else if (baseRest >= 10) {
            rest = 10;
        }
        return rest;
    }

    /**
     * True only when parseLevelCode returns 0.
     */
    public static boolean isTimedUnit(String unit) {
        int unitType = parseLevelCode(unit);
        if (unitType == 0) {
            return true;
        }
        return false;
    }

}
