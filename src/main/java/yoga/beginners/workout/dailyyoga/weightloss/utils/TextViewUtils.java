package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.widget.TextView;

/** Small helpers around a TextView. */
public final class TextViewUtils {

    private TextViewUtils() {
    }

    /** Shows {@code text}, or nothing when it is null. */
    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }
}
