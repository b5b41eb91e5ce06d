/*
 * Classifies the screen as small or near-square from the AppContextUtils dimensions.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.content.Context;

public final class ScreenSizeHelper {
    public static final ScreenSizeHelper INSTANCE = new ScreenSizeHelper();

    private ScreenSizeHelper() {
    }

    public final boolean isSmallScreen(Context context) {
        if (context == null) {
            return false;
        }
        // Heights up to and including 1280 count as small; a null context counts as not small.
        return AppContextUtils.getScreenHeight(context) <= 1280;
    }

    public final boolean isNearSquareScreen(Context context) {
        if (context == null) {
            return false;
        }
        int maxHeight = Math.max(AppContextUtils.getScreenHeight(context), AppContextUtils.getScreenWidth(context));
        int minHeight = Math.min(AppContextUtils.getScreenHeight(context), AppContextUtils.getScreenWidth(context));
        // Divides the shorter side by the longer, so orientation does not matter: 1536 by 2048
        // gives 0.75 and passes, 1080 by 1920 gives 0.5625 and fails.
        return ((float) minHeight) / ((float) maxHeight) * 1.0f >= 0.75f;
    }
}
