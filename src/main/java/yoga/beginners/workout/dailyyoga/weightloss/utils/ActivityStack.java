/*
 * Keeps one shared, duplicate-free stack of activities behind a lazily created singleton, so
 * screens can be added with push and dropped with remove. The stack is a static field that stays
 * null until the first push. hasTargetActivity scans it for any activity whose simple class name
 * begins and ends with two fixed decoded strings.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.app.Activity;

import java.util.Stack;

import app.common.StringDecoder;

public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Static, so every caller shares the same contents; null until the first push, which
     * hasTargetActivity and remove treat as empty.
     */
    private static Stack<Activity> activityStack;

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 将Activity加入栈，已存在则忽略
     *
     * @param activity 要加入的Activity
     */
    public void push(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }

        // Membership uses the Stack's equality check, so pushing the same activity twice leaves
        // one entry.
        if (activityStack.contains(activity)) {
            return;
        }
        activityStack.add(activity);
    }

    private boolean isMatchingActivity(Activity activity) {
       return matchesActivityName(activity);
    }

    private boolean matchesActivityName(Activity activity) {
        // getSimpleName drops the package, so only the bare class name has to match both the
        // prefix and the suffix.
        String activityName = activity.getClass().getSimpleName();

        return activityName.startsWith(StringDecoder.decode("", ""))
               && activityName.endsWith(StringDecoder.decode("", ""));
    }

    public boolean hasTargetActivity() {
        if (activityStack == null) {
            return false;
        }

        for (Activity activity : activityStack) {
            if (isMatchingActivity(activity)) {
                return true;
            }
        }

        return false;
    }

    public void remove(Activity activity) {
        if (activity != null && activityStack != null) {
            activityStack.remove(activity);
        }
    }
}
