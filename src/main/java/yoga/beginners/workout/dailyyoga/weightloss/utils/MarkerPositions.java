/*
 * Returns a two-element array of start and end offsets, or null for null or empty text.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.text.TextUtils;

import app.common.StringDecoder;

/**
 * 计算标记在文本中的起止位置，找不到时取 0
 */
public class MarkerPositions {

    public static int[] findMarkerRange(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        int[] skin = new int[2];
        int neutral = content.indexOf(StringDecoder.decode("", ""));
        // End is the last match minus the marker length, e.g. 9 - 3 = 6; a miss or an early match
        // goes negative and becomes 0 below.
        int focus = content.lastIndexOf(StringDecoder.decode("", "")) - StringDecoder.decode("", "").length();
        skin[0] = neutral;
        skin[1] = focus;
        if (neutral < 0) {
            skin[0] = 0;
        }
        if (focus < 0) {
            skin[1] = 0;
        }
        return skin;
    }
}
