/*
 * Loads an explore image from a bundled local copy when ImageUrlMapper maps the path, and
 * otherwise straight from the given path through Glide.
 */
package explore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import image.ImageLoader;

public class ExploreImageLoader {
    public static RequestBuilder<Drawable> loadImage(Context context, String path) {
        String localResourcePath = ImageUrlMapper.getLocalPath(path);
        // A mapped path is made absolute unless it is already full. cachedPath matters only when a
        // mapping exists, because an empty mapping loads path directly.
        String cachedPath = TextUtils.isEmpty(localResourcePath) ? path :
                (CoverImageLoader.isFullPath(localResourcePath) ? localResourcePath : CoverImageLoader.toFullPath(localResourcePath));
        return TextUtils.isEmpty(localResourcePath) ? Glide.with(context).load(path) : ImageLoader.load(context, cachedPath);
    }
}
