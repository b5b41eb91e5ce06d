/*
 * Returns a context's resources through a static helper. The private constructor stops instances,
 * and a null context throws NullPointerException.
 */
package util;

import android.content.Context;
import android.content.res.Resources;

/** Small helpers around a Context. */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static Resources getResources(Context context) {
        return context.getResources();
    }
}
