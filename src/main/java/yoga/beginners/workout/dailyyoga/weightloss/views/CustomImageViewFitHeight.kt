/*
 * On every measure pass, builds an image matrix that scales the drawable to fill the height inside
 * vertical padding. It then centres the scaled image horizontally within the width between
 * horizontal padding, trimming both sides equally when it is wider.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class CustomImageViewFitHeight(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {
    private val matrix = Matrix()

    init {
        // MATRIX makes the view draw through imageMatrix; if another scale type is set later,
        // onMeasure skips the matrix work.
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val height = measuredHeight.toDouble()
        val width = (measuredWidth - paddingLeft - paddingRight).toDouble()
        val availableHeight = height - paddingTop - paddingBottom

        if (drawable != null && scaleType == ImageView.ScaleType.MATRIX) {
            val bitmapWidth = drawable!!.intrinsicWidth.toDouble()
            val bitmapHeight = drawable!!.intrinsicHeight.toDouble()

            // Drawables with no intrinsic size, such as colour drawables that report -1, are left
            // untransformed.
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                matrix.reset()

                // Scale the drawable to fill the available height and centre it horizontally
                val factor = availableHeight / bitmapHeight
                val scaledWidth = bitmapWidth * factor

                // Both branches equal (width - scaledWidth) / 2: a 100x50 bitmap in 200px of
                // available height gives factor 4 and scaled width 400, so with width 300 the
                // shift is -50, trimming 50px per side.
                val transX = if (scaledWidth >= width) {
                    -((scaledWidth - width) / 2)
                } else {
                    (width - scaledWidth) / 2
                }

                matrix.postScale(factor.toFloat(), factor.toFloat())
                matrix.postTranslate(transX.toFloat(), 0f)
                imageMatrix = matrix
            }
        }
    }
}
