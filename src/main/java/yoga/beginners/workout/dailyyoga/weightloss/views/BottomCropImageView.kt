/*
 * Scales the drawable with one uniform factor so it covers the padded content area. It keeps the
 * right edge or the bottom edge in view and crops the opposite side. The matrix is recomputed in
 * setFrame and again after layout. It relies on the MATRIX scale type set at construction.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class BottomCropImageView(ctx: Context, attrs: AttributeSet) : AppCompatImageView(ctx, attrs) {
    private fun initScaleType() {
        scaleType = ScaleType.MATRIX
    }

    private fun applyCropMatrix() {
        val drawable = getDrawable() ?: return

        val matrix = getImageMatrix()

        // ⭐ 正确的 ImageView 尺寸：必须减 padding
        val imgWidth = width - paddingLeft - paddingRight
        val imgHeight = height - paddingTop - paddingBottom
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight

        val scale: Float
        val dx: Float
        val dy: Float

        // Compares aspect ratios by cross-multiplying. A relatively wider drawable is fitted to
        // the height and shifted left; any other is fitted to the width and shifted up. Example:
        // in a 400 by 300 area, a 200 by 200 drawable scales by 2 and shifts up by 100.
        if (drawableWidth * imgHeight > drawableHeight * imgWidth) {
            scale = imgHeight.toFloat() / drawableHeight
            dx = imgWidth - drawableWidth * scale
            dy = 0f
        } else {
            scale = imgWidth.toFloat() / drawableWidth
            dx = 0f
            dy = imgHeight - drawableHeight * scale
        }

        matrix.setScale(scale, scale)
        matrix.postTranslate(dx, dy)

        imageMatrix = matrix
    }

    init {
        initScaleType()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        applyCropMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        applyCropMatrix()
        return super.setFrame(l, t, r, b)
    }
}
