/*
 * Rewrites an image URL with ExploreImageHelper, starts a request through the imported image
 * loader with a placeholder resource, and sends the result to a custom Glide view target. That
 * target puts the placeholder, the loaded drawable or the error drawable straight onto the
 * ImageView.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import image.ImageLoader as ImageRequestHelper

class ImageLoaderHolder {

    companion object ImageLoader {
        fun load(context: Context, url: String, placeholder: Int, imageview: ImageView) {
            val s = ExploreImageHelper.buildExploreImageUrl(url)
            (ImageRequestHelper.load(context, s)
                .placeholder(placeholder) as RequestBuilder<Drawable>)
                .into(DrawableTarget(imageview))
        }

        /**
         * Subclassing ViewTarget ties the request to the view's lifecycle and size.
         * onResourceReady sets the drawable directly and ignores the transition, so no animation
         * is played.
         */
        class DrawableTarget(private val imageView: ImageView): ViewTarget<ImageView, Drawable>(imageView){
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                imageView.setImageDrawable(resource)
            }

            override fun onLoadStarted(placeholder: Drawable?) {
                // The super call runs first so ViewTarget's own bookkeeping happens before the
                // view changes. A null placeholder or error drawable clears the ImageView.
                super.onLoadStarted(placeholder)
                imageView.setImageDrawable(placeholder)

            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                imageView.setImageDrawable(errorDrawable)
            }
        }

    }
}
