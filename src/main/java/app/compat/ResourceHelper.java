package app.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * Utility class for loading color state lists and drawables from resources.
 */
@SuppressLint("RestrictedAPI")
public final class ResourceHelper {

    /**
     * Loads color state list from resources.
     *
     * @param context The context to load resources from
     * @param resourceId The color state list resource ID
     * @return The loaded ColorStateList
     */
	public static ColorStateList getColorStateList(Context context, int resourceId) {
		int resId = resourceId;
		return ContextCompat.getColorStateList(context, resId);
	}

    public static Drawable getDrawableCompat(Context context, int drawableId) {
		return ResourceManagerInternal.get()
			.getDrawable(context, drawableId);
	}
}
