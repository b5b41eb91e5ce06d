package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import imageload.ImageRequestHelper
import q1.g_2
import r1.b_2

class ImageLoaderHolder {

    companion object ImageLoader {
        fun load(context: Context, url: String, placeholder: Int, imageview: ImageView) {
            val s = ExploreImageHelper.buildExploreImageUrl(url)
            (ImageRequestHelper.load(context, s)
                .U(placeholder) as RequestBuilder<Drawable>)
                .into(DrawableTarget(imageview))
        }

        class DrawableTarget(private val imageView: ImageView): g_2<Drawable>(){
            override fun h(resource: Drawable, transition: b_2<in Drawable>?) {
                imageView.setImageDrawable(resource)
            }

            override fun c(placeholder: Drawable?) {
                super.c(placeholder)
                imageView.setImageDrawable(placeholder)

            }

            override fun f(errorDrawable: Drawable?) {
                super.f(errorDrawable)
                imageView.setImageDrawable(errorDrawable)
            }
        }

    }
}
