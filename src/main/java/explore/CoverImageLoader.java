package explore;

import android.text.TextUtils;

/**
 * Where the explore pictures lie. A path with a scheme or a leading slash is full; any other is
 * relative to the app's bundled assets.
 */
public class CoverImageLoader {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static boolean isFullPath(String path) {
        return !TextUtils.isEmpty(path) && (path.contains("://") || path.startsWith("/"));
    }

    public static String toFullPath(String path) {
        return ASSET_PREFIX + path;
    }
}
