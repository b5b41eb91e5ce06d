/*
 * Builds the explore page's sections on a background thread and hands them to a callback on the
 * thread that created the loader. The adapter supplies workout and workout-list lookups keyed by
 * id, plus the configured groups. An item is kept only when its id resolves in the matching
 * lookup; it is then enriched with that data. Each group becomes one section, titled from a string
 * resource.
 */
package explore;

import android.content.Context;
import android.os.Handler;

import com.google.gson.avo.module.DisSearchConfigAdapter;
import com.google.gson.avo.module.WorkoutData;
import com.google.gson.avo.module.WorkoutListData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.ConfigGroup;
import model.ConfigItem;
import model.ExploreSection;

public class ConfigGroupLoader {
   /**
    * new Handler() binds to the creating thread's Looper, so the loader must be built on a thread
    * that has one (construction fails otherwise), and results are delivered to that thread.
    */
   private Handler mainHandler=new Handler();
    public void loadConfigGroups(final Context context, final DisSearchConfigAdapter adapter,
                                        final Map<Long, WorkoutData> dataMap, final Map<Long, WorkoutListData> listDataMap,final LoadCallback callback) {
        // Each call starts a new thread that nothing cancels, so overlapping calls may deliver
        // their results in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<Long, WorkoutData> workoutDataMap = adapter.getWorkoutDataMap(context,dataMap);
                final Map<Long, WorkoutListData> workoutListDataMap = adapter.getWorkoutListDataMap(context,listDataMap);
                ArrayList<ConfigGroup> configGroups = adapter.getConfigGroupList(context);
                final List<ExploreSection> list = new ArrayList<>();
                // If either lookup or the group list is null, no sections are built, but the
                // callback still fires with an empty list.
                if (workoutDataMap != null && workoutListDataMap != null) {
                    if (null != configGroups) {
                        for (ConfigGroup group : configGroups) {
                            List<ConfigItem> items = new ArrayList<ConfigItem>();
                            // An item flagged as both a workout list and a workout, with its id in
                            // both maps, is added twice. An item found in neither is dropped, and
                            // a group whose items all drop still yields a section with an empty
                            // item list.
                            for (ConfigItem t : group.getItems()) {
                                if (t.isWorkoutList() && workoutListDataMap.containsKey(t.getId())) {
                                    items.add(t.withWorkoutListData(workoutListDataMap.get(t.getId())));
                                }
                                if (t.isWorkout() && workoutDataMap.containsKey(t.getId())) {
                                    items.add(t.withWorkoutData(workoutDataMap.get(t.getId())));
                                }
                            }
                            list.add(new ExploreSection(context.getString(group.getTitleResId()), items));
                        }
                    }
                }
                // Posting keeps callback code off the worker thread; the null check runs on the
                // target thread, so a null callback simply discards the result.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(null!=callback){
                            callback.onLoaded(list);
                        }
                    }
                });

            }
        }).start();

    }

    public interface LoadCallback {
        void onLoaded(List<ExploreSection> sections);
    }
}
