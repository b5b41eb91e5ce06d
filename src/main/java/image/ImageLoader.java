package image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * Loads a picture by its path: a web address, a file, or a file:///android_asset/ path.
 */
public class ImageLoader {

    public static RequestBuilder<Drawable> load(Context context, String path) {
        return Glide.with(context).load(path);
    }
}
