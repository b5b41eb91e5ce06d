package explore;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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

    /** The app's picture {@code drawableRes} as a full path that the image loader takes. */
    public static String getCover(Context context, int drawableRes) {
        return "android.resource://" + context.getPackageName() + "/" + drawableRes;
    }

    /**
     * The folder that holds the explore resources fetched to this device, ending with a separator:
     * remoteconfig.json, and per version {@code <ver>/config.json}, {@code <ver>/strings/<lang>.json},
     * {@code <ver>/images} and {@code <ver>/font}.
     */
    public static String getBaseDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "explore" + File.separator;
    }

    /** The text of the file at path (an asset path when fromAssets), or null when it cannot be read. */
    public static String readFile(Context context, String path, boolean fromAssets) {
        try (InputStream in = fromAssets ? context.getAssets().open(path) : new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** A config file on this device, or null when it cannot be read. */
    public static String readConfigFile(Context context, String path) {
        return readFile(context, path, false);
    }

    /** The strings of language in the bundled explore assets under basePath. */
    public static String readAssetsResources(Context context, String basePath, String language) {
        return readFile(context, basePath + File.separator + "strings" + File.separator + language + ".json", true);
    }

    /** The section config in the bundled explore assets under basePath. */
    public static String readAssetsConfig(Context context, String basePath) {
        return readFile(context, basePath + File.separator + "config.json", true);
    }

    public static String getAssetsImagePath(Context context, String basePath) {
        return toFullPath(basePath + File.separator + "images");
    }

    public static String getAssetsFontPath(String basePath) {
        return toFullPath(basePath + File.separator + "font");
    }

    /** The strings of language of the fetched resources of this version. */
    public static String readServiceResources(Context context, int version, String language) {
        return readConfigFile(context, getServiceDir(context, version) + "strings" + File.separator + language + ".json");
    }

    /** The section config of the fetched resources of this version. */
    public static String readServiceConfig(Context context, int version) {
        return readConfigFile(context, getServiceDir(context, version) + "config.json");
    }

    public static String getServiceImagePath(Context context, int version) {
        return "file://" + getServiceDir(context, version) + "images";
    }

    public static String getServiceFontPath(Context context, int version) {
        return "file://" + getServiceDir(context, version) + "font";
    }

    private static String getServiceDir(Context context, int version) {
        return getBaseDir(context) + version + File.separator;
    }
}
