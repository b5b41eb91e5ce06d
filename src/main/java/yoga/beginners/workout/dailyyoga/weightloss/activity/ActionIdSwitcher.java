/*
 * Rewrites actionId values in place on a list of ActionListVo: one method turns 941 into 9, the
 * other turns 9 back into 941, and a null list is ignored.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity;

import com.google.gson.avo.ActionListVo;

import java.util.List;

/**
 * 新老actionId 转化
 */
public final class ActionIdSwitcher {

    /**
     * 新id转老id
     */
    public static final void toLegacyActionIds(List<? extends ActionListVo> list) {
        if (list != null) {
            for(ActionListVo vo: list) {
                // Only 941 is touched. A list that already held 9 will not round-trip unchanged
                // through both methods, because the reverse pass also turns those original 9s into
                // 941.
                if (vo.actionId == 941) {
                    vo.actionId = 9;
                }
            }
        }
    }

    /**
     * 老id转新id
     */
    public static final void fromLegacyActionIds(List<? extends ActionListVo> list) {
        if (list != null) {
            for(ActionListVo vo: list) {
                if (vo.actionId == 9) {
                    vo.actionId = 941;
                }
            }
        }
    }
}
