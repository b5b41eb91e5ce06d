/*
 * Decides on each call whether to show the rating dialog, from a stored counter and the plan's day
 * count. The counter, kept in IntPreference, rises by one whenever the show branch runs or the ads
 * flag is found set. Once it reaches 10, calls change nothing. The show branch also clears the ads
 * flag and moves day count 1 to 2.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import androidx.appcompat.app.AppCompatActivity;

import app.rate.RateManager;

import app.settings.IntPreference;

import analytics.EventLogger;

import app.common.StringDecoder;

import listener.RateListener;

import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication;

/**
 * 辅助类，处理评分相关显示逻辑
 */
public class ConsentDialogHelper {

    /**
     * 显示评分弹窗并记录事件
     * @param activity 活动实例
     * @param listener 点击事件监听器
     * @return 是否成功显示并记录事件
     */
    public boolean showConsentDialog(AppCompatActivity activity, RateListener listener) {
        IntPreference pref   = new IntPreference(activity);
        int           count  = pref.getStoredInt();
        boolean       shown  = false;

        // At 10 or more, returns false without touching the counter or the ads flag.
        if ( count >= 10 ) {
            return false;
        }

        // 检查关键天数或特定计数
        int dayCount = PlanSettings.INSTANCE.getDayCount();
        // Shows on day count 1, or when the counter is exactly 2 or 5; e.g. counter 2 shows the
        // dialog, stores 3 and returns true.
        if (dayCount == 1 || count == 2 || count == 5) {
            try {
                RateManager manager = new RateManager(activity, false, false);
                manager.setCancelableOnTouch(true);
                manager.show(activity, listener);

                // 记录event
                EventLogger.sendEvent(activity, StringDecoder.decode("", ""), "");
                shown = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                RateManager manager = new RateManager(activity, false, false);
                manager.setCancelableOnTouch(true);
                manager.show(activity, listener);
            }
            pref.setStoredInt(count + 1);

            MainApplication.Companion.setAdsEnabled(false);

            if (PlanSettings.INSTANCE.getDayCount() == 1) {
                PlanSettings.INSTANCE.setDayCount(2);
            }
        } else {
            if (MainApplication.Companion.isAdsEnabled()) {
                pref.setStoredInt(count + 1);
                MainApplication.Companion.setAdsEnabled(false);
            }
        }

        return shown;
    }
}
