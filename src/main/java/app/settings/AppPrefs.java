/*
 * Reads and writes user settings in two private SharedPreferences files. The main file from
 * getMainPrefs holds every key except four: the holiday-dialog flag and the coupon start time live
 * in the file from getUserDeletePrefs, so clearAll, which clears only the main file, leaves them
 * alone. The core typed getters and setters are synchronized on the class, and return the caller's
 * default or do nothing when the context is null. Typed setters write with apply, or commit in
 * setIntCommit, and then pass the key to notifyPrefChanged; editPrefs, removeKey and clearAll skip
 * that step. Unit, gender and id-list helpers add rules on top of these primitives.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;

import yoga.beginners.workout.dailyyoga.weightloss.data.PlanVariantSelector;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger;
import yoga.beginners.workout.dailyyoga.weightloss.utils.TimestampPrefs;

public class AppPrefs {

    /**
     * Midnight on 1 January 1990 in the default time zone, passed through
     * DateUtils.startOfDayMillis and fixed once when the class loads.
     */
    private static final long BASE_DATE_MILLIS;

    static {
        // Calendar.getInstance starts from the current moment, so every field down to milliseconds
        // is overwritten; leaving one out would carry part of the load time into the constant.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 1990);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long time = c.getTimeInMillis();
        BASE_DATE_MILLIS = DateUtils.startOfDayMillis(time);
    }

    /**
     * Reads the separate file and defaults to true, so a device that never stored the flag is
     * treated as having already shown the dialog.
     */
    public static boolean hasShownHolidayDialog(Context context) {
        SharedPreferences prefs = getUserDeletePrefs(context);
        return prefs.getBoolean("has_show_holiday_dialog",true);

    }

    public static void setHolidayDialogShown(Context context,boolean hasShow) {
        SharedPreferences prefs = getUserDeletePrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("has_show_holiday_dialog",hasShow).apply();

    }

    /**
     * Kept in the separate file so clearAll does not reset it; getCouponStartTime returns 0 until
     * this has been called.
     */
    public static void setCouponStartTime(Context context,long time) {
        SharedPreferences prefs = getUserDeletePrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("coupon_start_timing",time).apply();

    }

    public static long getCouponStartTime(Context context) {
        SharedPreferences prefs = getUserDeletePrefs(context);
        return prefs.getLong("coupon_start_timing",0);

    }

    public static boolean isDebugEnabled(Context context) {
        return getBoolean3(context, "debug_sp", false);
    }

    /**
     * is_new_user holds the strings yes or no rather than a boolean.
     */
    public static void markNewUser(Context context) {
        setString(context, "is_new_user", "yes");
    }

    public static void markNotNewUser(Context context) {
        setString(context, "is_new_user", "no");
    }

    public static boolean isSubTest(Context context) {
        return getBoolean3(context, "key_sub_test", false);
    }

    /**
     * A missing key counts as yes, so a fresh install is a new user until markNotNewUser writes
     * no.
     */
    public static boolean isNewUser(Context context) {
        return TextUtils.equals("yes", getString3(context, "is_new_user", "yes"));
    }

    public static boolean hasNotificationPermission(Context context) {
        return getBoolean3(context,"notification_request_permission",false);
    }

    /**
     * key_new_models is a comma-terminated id list such as 3,7, written by setNewModels. Prefixing
     * a comma lets each id match only whole: ,3,7, contains ,7, but ,13,7, does not contain ,3, so
     * id 3 is never mistaken for 13. An empty or missing list means no model is new.
     */
    public static boolean isNewModel(Context context, int modelId) {
        String models = getString3(context, "key_new_models", "");
        if (TextUtils.isEmpty(models)) {
            return false;
        }
        return ("," + models).contains("," + modelId + ",");
    }

    public static boolean isSubOptimized(Context context) {
        return getBoolean3(context,"sub_optimize",false);
    }

    /**
     * Same comma-bounded matching as isNewModel, over key_new_workouts with long workout ids.
     */
    public static boolean isNewWorkout(Context context, long wid) {
        String ids = getString3(context, "key_new_workouts", "");
        if (TextUtils.isEmpty(ids)) {
            return false;
        }
        return ("," + ids).contains("," + wid + ",");
    }

    /**
     * Keeps the two unit prefs in one of two pairs: weight 1 with height 0, or weight 0 with
     * height 3. The side just changed wins: with lastModeIsWeight true the height unit is
     * rewritten to match, otherwise the weight unit is. Example: weight set to 1 while height is 3
     * writes height 0 through setInt, which also records the change. A pair that already matches,
     * or a unit outside these values, changes nothing and only records a change for the side that
     * would have been adjusted.
     */
    public static void syncUnits(Context context, boolean lastModeIsWeight) {
        int weightUnit = getWeightUnit(context);
        int heightUnit = getHeightUnit(context);

        if (lastModeIsWeight) {
            if (weightUnit == 1) {
                if (heightUnit != 0) {
                    setInt(context, "height_unit", 0);
                    return;
                }
            }
            if (weightUnit == 0) {
                if (heightUnit != 3) {
                    setInt(context, "height_unit", 3);
                    return;
                }
            }
            notifyPrefChanged("height_unit");
            return;
        }

        if (heightUnit == 0) {
            if (weightUnit != 1) {
                setInt(context, "weight_unit", 1);
                return;
            }
        }
        if (heightUnit == 3) {
            if (weightUnit != 0) {
                setInt(context, "weight_unit", 0);
                return;
            }
        }
        notifyPrefChanged("weight_unit");
    }

    /**
     * Removes one id from the comma-terminated list: 3,7, with id 7 becomes ,3,7, then ,3, and,
     * after substring(1) drops the added comma, 3,. An id not in the list leaves it as it was.
     */
    public static void removeNewModel(Context context, int modelId) {
        String models = getString3(context, "key_new_models", "");
        if (TextUtils.isEmpty(models)) {
            return;
        }
        setString(context, "key_new_models", ("," + models).replace("," + modelId + ",", ",").substring(1));
    }

    public static void setAgeYear(Context context, int year) {
        setInt(context, "sp_key_age_year", year);
    }

    /**
     * Same removal as removeNewModel, applied to key_new_workouts.
     */
    public static void removeNewWorkout(Context context, long wid) {
        String ids = getString3(context, "key_new_workouts", "");
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        setString(context, "key_new_workouts", ("," + ids).replace("," + wid + ",", ",").substring(1));
    }

    /**
     * Callback for editPrefs: receives one editor on the main file and stages any number of
     * changes, which are then written together.
     */
    public interface PrefEditorAction {
        void modify(SharedPreferences.Editor editor);
    }

    public static void setBirthdayYear(Context context, int year) {
        setInt(context, "sp_key_birthday_year", year);
    }

    /**
     * apply updates the in-memory value at once and queues the disk write, so a read right after
     * this call already sees the new value.
     */
    public static synchronized void setBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        AppPrefs.getMainPrefs(context).edit().putBoolean(key, value).apply();
        notifyPrefChanged(key);
    }

    public static void setDebugEnabled(Context context, boolean enabled) {
        setBoolean(context, "debug_sp", enabled);
    }

    public static synchronized void setFloat(Context context, String key, float value) {
        if (context == null) return;
        AppPrefs.getMainPrefs(context).edit().putFloat(key, value).apply();
        notifyPrefChanged(key);
    }

    public static void setSubTest(Context context, boolean subTest) {
        setBoolean(context, "key_sub_test", subTest);
    }

    /**
     * Codes 1 and 2 become Male and Female in the logged event; any other value logs Non-binary.
     * The code is committed synchronously, unlike most setters, and health_data_last_modified_time
     * is stamped with now. getGender falls back to 2 when unset.
     */
    public static void setGender(Context context, int esGender) {
        String gender = "Non-binary";
        if (esGender == 1) {
            gender = "Male";
        } else if (esGender == 2) {
            gender = "Female";
        }
        EventLogger.logTapEvent(context, gender);
        setIntCommit(context, "user_gender", esGender);
        setLong(context, "health_data_last_modified_time", System.currentTimeMillis());
    }

    public static void setGuideType(Context context, String guideType) {
        setString(context, "key_guide_type", guideType);
    }

    /**
     * Stores the height unit and the shared unit timestamp, then lets syncUnits adjust the weight
     * unit to the matching pair. syncUnits writes through setInt, not setWeightUnit, so the two
     * unit setters never call each other in a loop.
     */
    public static void setHeightUnit(Context context, int esHeight) {
        setInt(context, "height_unit", esHeight);
        setLong(context, "unit_last_modified_time", System.currentTimeMillis());
        syncUnits(context, false);
    }

    public static synchronized void setInt(Context context, String key, int value) {
        if (context == null) return;
        AppPrefs.getMainPrefs(context).edit().putInt(key, value).apply();
        notifyPrefChanged(key);
    }

    /**
     * Same as setInt, but commit blocks the calling thread until the write finishes; its boolean
     * result is ignored.
     */
    public static synchronized void setIntCommit(Context context, String key, int value) {
        if (context == null) return;
        AppPrefs.getMainPrefs(context).edit().putInt(key, value).commit();
        notifyPrefChanged(key);
    }

    /**
     * A height of exactly 0 is ignored, so it never overwrites a stored height; otherwise the
     * value is logged as a string, stored, and the height timestamp set to now.
     */
    public static void setHeight(Context context, float heightCm) {
        if (heightCm == 0) return;
        EventLogger.logViewEvent(context, heightCm + "");
        setFloat(context, "last_input_height", heightCm);
        notifyPrefChanged("last_input_height");
        setHeightModifiedTime(context, System.currentTimeMillis());
    }

    public static void setHeightModifiedTime(Context context, long time) {
        setLong(context, "height_last_modified_time", time);
    }

    /**
     * All edits from action go into one editor. With sync true the result of commit is returned,
     * so false means the write failed; otherwise apply queues the write and true is returned
     * without knowing its outcome. The context must be non-null here, and no key is passed to
     * notifyPrefChanged.
     */
    public static boolean editPrefs(Context context, PrefEditorAction action, boolean sync) {
        SharedPreferences.Editor editor = AppPrefs.getMainPrefs(context).edit();
        action.modify(editor);
        if (sync) {
            return editor.commit();
        }
        editor.apply();
        return true;
    }

    public static void setWeight(Context context, float weightKg) {
        setFloat(context, "last_input_weight", weightKg);
    }

    /**
     * Clears only the main file and records no change; the holiday flag and coupon time in the
     * separate file survive.
     */
    public static void clearAll(Context context) {
        if (context == null) return;
        AppPrefs.getMainPrefs(context).edit().clear().apply();
    }

    public static synchronized void setLong(Context context, String key, Long value) {
        if (context == null) return;
        AppPrefs.getMainPrefs(context).edit().putLong(key, value).apply();
        notifyPrefChanged(key);
    }

    /**
     * The contains check skips the write when the key is absent; removal records no change through
     * notifyPrefChanged.
     */
    public static void removeKey(Context context, String key) {
        if (context == null) return;
        if (AppPrefs.getMainPrefs(context).contains(key)) {
            AppPrefs.getMainPrefs(context).edit().remove(key).apply();
        }
    }

    /**
     * Writes each id followed by a comma, so [3, 7] gives 3,7, which is the form isNewModel and
     * removeNewModel expect. An empty list stores an empty string, which they read as no new
     * models.
     */
    public static void setNewModels(Context context, List<Integer> models) {
        StringBuilder builder = new StringBuilder();
        for (Integer id : models) {
            builder.append(id);
            builder.append(",");
        }
        setString(context, "key_new_models", builder.toString());
    }

    public static boolean isCoachTipEnabled(Context context) {
        return getBoolean3(context, "enable_coach_tip", true);
    }

    public static void setNewWorkouts(Context context, List<Long> workouts) {
        StringBuilder builder = new StringBuilder();
        for (Long id : workouts) {
            builder.append(id);
            builder.append(",");
        }
        setString(context, "key_new_workouts", builder.toString());
    }

    public static int getAgeYear(Context context) {
        return getInt4(context, "sp_key_age_year", 0);
    }

    public static void setNotificationPermission(Context context, boolean requestedPermission) {
        setBoolean(context,"notification_request_permission",requestedPermission);
    }

    /**
     * Falls back to 1990 when unset, whereas getAgeYear falls back to 0.
     */
    public static int getBirthdayYear(Context context) {
        return getInt4(context, "sp_key_birthday_year", 1990);
    }

    public static void setRestTime(Context context, int seconds) {
        setInt(context, "sp_rest_time", seconds);
    }

    /**
     * Returns the caller's default both for a null context and for a missing key; the other
     * numbered getters follow the same rule.
     */
    public static synchronized boolean getBoolean3(Context context, String key, boolean defaulted) {
        if (context == null) return defaulted;
        return AppPrefs.getMainPrefs(context).getBoolean(key, defaulted);
    }

    public static void setSubOptimized(Context context,boolean enable) {
        setBoolean(context,"sub_optimize",enable);
    }

    public static synchronized float getFloat2(Context context, String key, float defaulted) {
        if (context == null) return defaulted;
        return AppPrefs.getMainPrefs(context).getFloat(key, defaulted);
    }

    public static synchronized void setString(Context context, String key, String value) {
        if (context == null) return;
        AppPrefs.getMainPrefs(context).edit().putString(key, value).apply();
        notifyPrefChanged(key);
    }

    public static void putString(Context context, String key, String value) {
        setString(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        setInt(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        setLong(context, key, value);
    }

    public static int getGender(Context context) {
        return getInt4(context, "user_gender", 2);
    }

    public static void setSubType(Context context, String subType) {
        setString(context, "key_sub_type", subType);
    }

    public static String getGuideType(Context context) {
        return getString3(context, "key_guide_type", "");
    }

    public static void setTargetWeight(Context context, float targetWeight) {
        setFloat(context, "target_weight", targetWeight);
    }

    /**
     * Defaults to 3, which with getWeightUnit's default of 0 forms one of the pairs syncUnits
     * keeps.
     */
    public static int getHeightUnit(Context context) {
        if (context == null) return 3;
        return AppPrefs.getMainPrefs(context).getInt("height_unit", 3);
    }

    /**
     * The index goes to PlanVariantSelector before it is written to the main file.
     */
    public static void setTeacherType(Context context, int teacherType) {

        PlanVariantSelector.INSTANCE.setStoredIndex(teacherType);

        setInt(context, "sp_teacher_type", teacherType);
    }

    public static synchronized int getInt4(Context context, String key, int defaulted) {
        if (context == null) return defaulted;
        return AppPrefs.getMainPrefs(context).getInt(key, defaulted);
    }

    /**
     * Each typed setter ends here, passing the key to TimestampPrefs.saveCurrentTime; syncUnits
     * and setHeight also call it directly.
     */
    public static void notifyPrefChanged(String key) {
        TimestampPrefs.INSTANCE.saveCurrentTime(key);
    }

    /**
     * A negative stored height is reported as 0, the same as a missing one.
     */
    public static float getLastInputHeight(Context context) {
        float height = getFloat2(context, "last_input_height", 0.0f);
        return height < 0 ? 0.0f : height;
    }

    public static void setWeightUnit(Context context, int esWeight) {
        setInt(context, "weight_unit", esWeight);
        setLong(context, "unit_last_modified_time", System.currentTimeMillis());
        syncUnits(context, true);
    }

    /**
     * Unlike height and target weight, the fallback is non-zero, so callers get 154.3 before any
     * weight is stored.
     */
    public static float getLastInputWeight(Context context) {
        return getFloat2(context, "last_input_weight", 154.3f);
    }

    public static synchronized Long getLong3(Context context, String key, Long defaulted) {
        if (context == null) return defaulted;
        return AppPrefs.getMainPrefs(context).getLong(key, defaulted);
    }

    public static int getRestTime(Context context) {
        return getInt4(context, "sp_rest_time", 30);
    }

    /**
     * Called on each access; getSharedPreferences returns the same instance for a given file name
     * within a process, so repeated calls share one in-memory copy.
     */
    private static synchronized SharedPreferences getMainPrefs(Context context) {
        return context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE);
    }

    public static synchronized String getString3(Context context, String key, String defaulted) {
        if (context == null) return defaulted;
        return AppPrefs.getMainPrefs(context).getString(key, defaulted);
    }

    public static String getSubType(Context context) {
        return getString3(context, "key_sub_type", "");
    }

    public static float getTargetWeight(Context context) {
        return getFloat2(context, "target_weight", 0.0f);
    }

    public static int getTeacherType(Context context) {
        return getInt4(context, "sp_teacher_type", 0);
    }

    /**
     * Used only by the holiday-dialog and coupon methods.
     */
    private static synchronized SharedPreferences getUserDeletePrefs(Context context) {
        return context.getSharedPreferences("unclear_when_delete_user", Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        if (context == null) return "";
        return AppPrefs.getMainPrefs(context).getString("sp_user_id", "");
    }

    /**
     * The unnumbered getters and the put and remove methods only delegate to the numbered getters
     * and typed setters, adding no behaviour of their own.
     */
    public static boolean getBoolean(Context context, String key, boolean defaulted) {
        return getBoolean3(context, key, defaulted);
    }

    public static int getInt(Context context, String key, int defaulted) {
        return getInt4(context, key, defaulted);
    }

    public static long getLong(Context context, String key, long defaulted) {
        return getLong3(context, key, defaulted);
    }

    public static float getFloat(Context context, String key, float defaulted) {
        return getFloat2(context, key, defaulted);
    }

    public static String getString(Context context, String key, String defaulted) {
        return getString3(context, key, defaulted);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        setBoolean(context, key, value);
    }

    public static void remove(Context context, String key) {
        removeKey(context, key);
    }

    /** The pricing region chosen in the debug settings, or "" for the one the remote settings give. */
    public static String getRegion(Context context) {
        return getString3(context, "key_region", "");
    }

    public static void setPayResetFlag(Context context, boolean reset) {
        setBoolean(context, "key_pay_reset", reset);
    }

    public static void setLastPayTime(Context context, long time) {
        setLong(context, "key_last_pay_time", time);
    }

    public static int getWeightUnit(Context context) {
        if (context == null) return 0;
        return AppPrefs.getMainPrefs(context).getInt("weight_unit", 0);
    }
}
