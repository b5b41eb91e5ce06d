package explore;

import android.text.TextUtils;

/**
 * Tells a picture that ships with the app from one that is fetched: a web address has no local
 * path, any other path is local.
 */
public class ImageUrlMapper {

    public static String getLocalPath(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return "";
        }
        return path;
    }
}
