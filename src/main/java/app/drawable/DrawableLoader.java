package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.compat.ResourceHelper;

/**
 * Utility class for loading drawable resources with AppCompat support when available.
 * Falls back to framework resources when AppCompat is not available.
 */
public final class DrawableLoader {
    
    private static volatile boolean useAppCompatResources = true;

    /**
     * Loads a drawable resource using the current theme.
     *
     * @param context The context to load the drawable from
     * @param drawableId The drawable resource ID
     * @param theme The theme to use when loading the drawable, or null for default
     * @return The loaded drawable
     */
    public static Drawable loadDrawable(
        Context context,
        int drawableId,
        Resources.Theme theme
    ) {
        return loadDrawableInternal(context, context, drawableId, theme);
    }

    /**
     * Loads a drawable resource from an external package context.
     *
     * @param themeContext Context providing the theme ownership
     * @param resourceContext Context providing the actual drawable resources
     * @param drawableId The drawable resource ID
     * @return The loaded drawable
     */
    public static Drawable loadDrawableForContext(
        Context themeContext,
        Context resourceContext,
        int drawableId
    ) {
        return loadDrawableInternal(themeContext, resourceContext, drawableId, null);
    }

    private static Drawable loadDrawableInternal(
        Context themeContext,
        Context resourceContext,
        int drawableId,
        Resources.Theme theme
    ) {
        try {
            if (useAppCompatResources) {
                return loadAppCompatDrawable(resourceContext, drawableId, theme);
            }
        } catch (NoClassDefFoundError e) {
            // AppCompat not available on classpath, permanently switch to framework approach
            useAppCompatResources = false;
        } catch (IllegalStateException e) {
            if (themeContext.getPackageName().equals(resourceContext.getPackageName())) {
                throw e;
            }
            return ContextCompat.getDrawable(resourceContext, drawableId);
        } catch (Resources.NotFoundException e) {
            // Fallback below in case AppCompat cannot resolve resource ids at runtime
        }
        return loadFromResources(resourceContext, drawableId, theme == null ? resourceContext.getTheme() : theme);
    }

    private static Drawable loadFromResources(Context context, int drawableId, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), drawableId, theme);
    }

    private static Drawable loadAppCompatDrawable(Context context, int drawableId, Resources.Theme theme) {
        Context drawableContext = theme != null
            ? new ContextThemeWrapper(context, theme)
            : context;
        return ResourceHelper.getDrawableCompat(drawableContext, drawableId);
    }
}
