/*
 * Reports explore-page and workout events to the app's event logger, each as an event name plus
 * one string value built from the arguments. A report is skipped silently when Analytics has no
 * logger. Search, module-show and content-show events go through sendOrQueue, which sends at once
 * while sendImmediately is true. When the flag is false, it appends "event%value" to a thread-safe
 * pending list instead. The remaining methods log directly.
 */
package explore;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.Analytics;

public class ExploreTracker {
    /**
     * Starts true, so sendOrQueue sends at once unless this flag is turned off.
     */
    private static boolean sendImmediately = true;
    /**
     * Copy-on-write, so entries can be added from several threads without locking; each entry
     * looks like "explore_module_show%3".
     */
    private static List<String> pendingEvents = new CopyOnWriteArrayList<>();

    public static void trackWorkoutListClick(Context context, int pos, long workoutListId) {
        if (Analytics.getEventLogger() != null) {
            // The value is the position, then the id: position 2 and list 15 give "2_15".
            String value = pos + "_" + workoutListId;
            Analytics.getEventLogger().logEvent("explore_workoutlist_click", value);
        }
    }

    public static void trackWorkoutListShow(Context context, int pos) {
        if (Analytics.getEventLogger() != null) {
            Analytics.getEventLogger().logEvent("explore_workoutlist_show", "" + pos);
        }
    }

    public static void trackWorkoutPageDownload(Context context, long workoutId) {
        if (Analytics.getEventLogger() != null) {
            Analytics.getEventLogger().logEvent("explore_workoutpage_download", "" + workoutId);
        }
    }

    public static void trackWorkoutPageFree(Context context, long workoutId) {
        if (Analytics.getEventLogger() != null) {
            Analytics.getEventLogger().logEvent("explore_workoutpage_free", "" + workoutId);
        }
    }

    public static void trackWorkoutPageFrom(Context context, String from) {
        // A null or empty source is not reported.
        if (!TextUtils.isEmpty(from)) {
            if (Analytics.getEventLogger() != null) {
                Analytics.getEventLogger().logEvent("explore_workoutpage_from", from);
            }
        }
    }

    public static void trackWorkoutPageShow(Context context, long workoutId) {
        if (Analytics.getEventLogger() != null) {
            Analytics.getEventLogger().logEvent("explore_workoutpage_show", "" + workoutId);
        }
    }

    public static void trackWorkoutStart(Context context, long workoutId) {
        if (Analytics.getEventLogger() != null) {
            Analytics.getEventLogger().logEvent("workout_start", "" + workoutId);
        }
    }

    /**
     * Builds "a_b_x", where x is "list:" plus listId when listId is positive, and the workout id
     * otherwise. For example, (2, 3, 100, 0) gives "2_3_100" and (2, 3, 100, 55) gives
     * "2_3_list:55".
     */
    public static String buildContentId(int currentType, int contentType, long workoutId, long listId) {
        return currentType + "_" + contentType + "_" + (listId > 0 ? "list:" + listId : workoutId);
    }

    public static void trackDownloadWorkoutTime(Context context, long time) {
        if (Analytics.getEventLogger() != null) {
            // Divides by 1000 and truncates toward zero, so 2500 is sent as "2" and 999 as "0".
            Analytics.getEventLogger().logEvent("explore_download_workout_time", "" + (int) (time / 1000));
        }
    }

    public static void trackContentShow(Context context, int pos, int currentType, long workoutId, long listId) {
        // The position fills the first slot and currentType the second: position 4, type 1,
        // workout 9 and no list give "4_1_9".
        sendOrQueue("explore_content_show", buildContentId(pos, currentType, workoutId, listId));
    }

    public static void trackContentSublistClick(Context context, int currentType, int pos, long listId) {
        // The list id fills the workout slot and -1 is passed as listId, so the "list:" form never
        // appears: type 1, position 4 and list 77 give "1_4_77".
        String value = buildContentId(currentType, pos, listId, -1);
        if (Analytics.getEventLogger() != null) {
            Analytics.getEventLogger().logEvent("explore_content_sublist_click", value);
        }
    }

    public static void trackCreateError(int ver, String step, String msg) {
        if (Analytics.getEventLogger() != null) {
            // For example, "5_creatModuleListForAssets:::resources is empty"; the step and message
            // strings come from ExploreConfigFactory.
            String value = ver + "_" + step + ":::" + msg;
            Analytics.getEventLogger().logEvent("explore_create_error", value);
        }
    }

    public static void trackModuleClick(Context context, int pos) {
        if (Analytics.getEventLogger() != null) {
            Analytics.getEventLogger().logEvent("explore_module_click", "" + pos);
        }
    }

    public static void trackModuleScrollLeft(Context context, int pos) {
        if (Analytics.getEventLogger() != null) {
            Analytics.getEventLogger().logEvent("explore_module_scroll_left", "" + pos);
        }
    }

    public static void trackModuleScrollRight(Context context, int pos) {
        if (Analytics.getEventLogger() != null) {
            Analytics.getEventLogger().logEvent("explore_module_scroll_right", "" + pos);
        }
    }

    public static void trackModuleShow(Context context, int pos) {
        sendOrQueue("explore_module_show", "" + pos);
    }

    public static void trackSearchPageSearchBtnClick(Context context, String keyword) {
        sendOrQueue("explore_search_page_search_btn_click", keyword);
    }

    public static void trackSearchPageSearchQuit(Context context, String type) {
        sendOrQueue("explore_search_page_search_quit", type);
    }

    public static void trackSearchPageHintClick(Context context, String type, String keyword) {
        sendOrQueue("explore_search_page_hint_click", type + "_" + keyword);
    }

    public static void trackSearchShow(Context context) {
        sendOrQueue("explore_search_show", "");
    }

    public static void trackSearchClickTag(Context context, String tagName) {
        // String concatenation turns a null tag into the text "null" rather than failing; the
        // hint-click value behaves the same way.
        sendOrQueue("explore_search_click_tag", "" + tagName);
    }

    public static void trackSearchResultWorkoutListClick(Context context, long id) {
        sendOrQueue("explore_search_result_workout_list_click", "" + id);
    }

    public static void trackSearchResultWorkoutClick(Context context, long id) {
        sendOrQueue("explore_search_result_workout_click", "" + id);
    }

    public static void trackServerUpdateError(int ver, int increment, String msg) {
        if (Analytics.getEventLogger() != null) {
            // Error values put a double underscore before the message: ver 12, increment 3 and
            // "timeout" give "12_3__timeout". Start and success events send only "12_3".
            String value = ver + "_" + increment + "__" + msg;
            Analytics.getEventLogger().logEvent("explore_server_update_error", value);
        }
    }

    public static void trackServerUpdateStart(int ver, int increment) {
        if (Analytics.getEventLogger() != null) {
            String value = ver + "_" + increment;
            Analytics.getEventLogger().logEvent("explore_server_update_start", value);
        }
    }

    public static void trackServerUpdateSuccess(int ver, int increment) {
        if (Analytics.getEventLogger() != null) {
            String value = ver + "_" + increment;
            Analytics.getEventLogger().logEvent("explore_server_update_success", value);
        }
    }

    public static void trackUpdateError(int ver, int increment, String msg) {
        if (Analytics.getEventLogger() != null) {
            String value = ver + "_" + increment + "__" + msg;
            Analytics.getEventLogger().logEvent("explore_update_error", value);
        }

    }

    public static void trackUpdateStart(int ver, int increment) {
        if (Analytics.getEventLogger() != null) {
            String value = ver + "_" + increment;
            Analytics.getEventLogger().logEvent("explore_update_start", value);
        }

    }

    public static void trackUpdateSuccess(int ver, int increment) {
        if (Analytics.getEventLogger() != null) {
            String value = ver + "_" + increment;
            Analytics.getEventLogger().logEvent("explore_update_success", value);
        }

    }

    // Sends the event, or queues it as "event%value" while sending is disabled
    private static void sendOrQueue(String event, String key) {
        // Exceptions from the logger are printed and swallowed here rather than reaching the
        // caller.
        try {
            if (sendImmediately) {
                if (Analytics.getEventLogger() != null) {
                    Analytics.getEventLogger().logEvent(event, key);
                }
            } else {
                pendingEvents.add(event + "%" + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackActionIntroBack(Context context, long workoutId, int currentActivity) {
        if (Analytics.getEventLogger() != null) {
            // The value is the workout id, then the activity number: workout 9 and activity 2 give
            // "9_2".
            String value = workoutId + "_" + currentActivity;
            Analytics.getEventLogger().logEvent("explore_actionintro_back", value);
        }
    }

    public static void trackWorkoutBack(Context context, long workoutId, int currentActivity) {
        if (Analytics.getEventLogger() != null) {
            String value = workoutId + "_" + currentActivity;
            Analytics.getEventLogger().logEvent("workout_back", value);
        }
    }

    public static void trackWorkoutComplete(Context context, long workoutId) {
        if (Analytics.getEventLogger() != null) {
            Analytics.getEventLogger().logEvent("workout_complete", "" + workoutId);
        }
    }
}
