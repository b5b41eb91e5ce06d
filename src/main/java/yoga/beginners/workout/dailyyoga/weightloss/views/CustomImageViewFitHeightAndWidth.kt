/*
 * Fits a drawable into an image view by computing one uniform scale and a vertical offset, then
 * applying them through an image matrix. The constructor forces the MATRIX scale type. Every
 * measure pass compares the padded content area with the drawable's intrinsic height and with a
 * reduced width threshold to pick the scale. The matrix field is reset and rebuilt on each pass,
 * so results never accumulate.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/**
 * Multiplies the intrinsic width to give drawableMinWidth, the width threshold the branches in
 * onMeasure compare the view against.
 */
private const val RATIO_MIN = 0.534482

/**
 * class to set image follow width an height by keep image ratio
 */
class CustomImageViewFitHeightAndWidth : AppCompatImageView {

    private val imageMatrix: Matrix = Matrix()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // onMeasure only touches the matrix while the scale type is MATRIX, so setting another
        // scale type turns the fitting off.
        setScaleType(ImageView.ScaleType.MATRIX)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measuredHeight: Int = measuredHeight

        val viewWidth = (measuredWidth - paddingLeft - paddingRight).toDouble()
        val viewHeight = (measuredHeight - paddingTop - paddingBottom).toDouble()

        if (drawable != null) {
            if (scaleType == ImageView.ScaleType.MATRIX) {
                val drawableWidth = drawable.intrinsicWidth.toDouble()
                val drawableMinWidth = drawableWidth * RATIO_MIN
                val drawableHeight = drawable.intrinsicHeight.toDouble()

                // scaling to max width and min width
                val ratioMaxWidth = (drawableWidth - drawableMinWidth + viewWidth) / drawableWidth
                val ratioMinWidth = (viewWidth - drawableMinWidth + drawableWidth) / drawableWidth

                // initiate pos of image
                var x = 0f
                var y = 0f
                var scale: Float
                // Returning here leaves whatever matrix a previous pass set.
                if ((drawableWidth <= 0) || (drawableMinWidth <= 0)) {
                    return
                }

                imageMatrix.reset()
                val ratioViewHeight = viewHeight / drawableHeight

                // The four blocks run in order, and a later matching block overwrites scale and y.
                // On boundary cases such as equal heights, the last match decides; x always stays
                // 0.
                when {
                    (viewHeight >= drawableHeight) and (viewWidth >= drawableMinWidth) -> {
                        when {
                            ratioViewHeight > ratioMinWidth -> {
                                scale = ratioMinWidth.toFloat()
                                y = ((viewHeight - drawableHeight * ratioMinWidth) / 2).toFloat()
                            }
                            ratioViewHeight < ratioMinWidth -> {
                                scale = ratioViewHeight.toFloat()
                            }
                            else -> {
                                scale = ratioViewHeight.toFloat()
                            }
                        }
                    }
                    else -> scale = 1f
                }

                when {
                    (viewHeight <= drawableHeight) and (viewWidth <= drawableMinWidth) -> {
                        when {
                            ratioViewHeight > ratioMaxWidth -> {
                                scale = ratioMaxWidth.toFloat()
                                y = ((viewHeight - drawableHeight * ratioMaxWidth) / 2).toFloat()
                            }
                            ratioViewHeight < ratioMaxWidth -> {
                                scale = ratioViewHeight.toFloat()
                            }
                            else -> {
                                scale = ratioViewHeight.toFloat()
                            }
                        }
                    }
                }

                when {
                    (viewHeight >= drawableHeight) and (viewWidth <= drawableMinWidth) -> {
                        when {
                            ratioViewHeight > ratioMaxWidth -> {
                                scale = ratioMaxWidth.toFloat()
                                y = ((viewHeight - drawableHeight * ratioMaxWidth) / 2).toFloat()
                            }
                            else -> {
                                scale = 1f
                            }
                        }
                    }
                }

                when {
                    (viewHeight <= drawableHeight) and (viewWidth >= drawableMinWidth) -> {
                        scale = ratioViewHeight.toFloat()
                    }
                }

                // Scaling is applied before translating, so y is in view pixels and is not itself
                // scaled.
                imageMatrix.postScale(scale, scale)
                imageMatrix.postTranslate(x, y)
                setImageMatrix(imageMatrix)
            }
        }
    }
}
