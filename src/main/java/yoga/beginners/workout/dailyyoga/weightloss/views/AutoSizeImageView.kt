/*
 * Sizes the image from its available width using a fixed width-to-height ratio, and caps the
 * height at 120% of the available height. When the cap applies, the width shrinks to keep the
 * ratio. The chosen size is written into the layout params as well as the measured dimension.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * 自适应尺寸 ImageView
 * 按固定宽高比计算高度，最高为父高度的 120%。
 */
class AutoSizeImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // 宽高比
    private var aspectRatio = 0.90789473f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        // Example: 900 by 600 gives 900 / 0.90789473 ≈ 991, which is above the 720 cap, so the
        // view measures 653 by 720. If either size is 0, the default measure runs instead.
        if (parentWidth > 0 && parentHeight > 0) {
            // 原始高度按比例计算
            val calculatedHeight = (parentWidth / aspectRatio).toInt()

            // 最大高度 = parentHeight * 120%
            val maxHeight = (parentHeight * 1.20).toInt()

            if (calculatedHeight > maxHeight) {
                // 超过 120% 时，按高度限制宽度
                val adjustedWidth = (maxHeight * aspectRatio).toInt()
                layoutParams.width = adjustedWidth
                layoutParams.height = maxHeight

                // 手动设置测量尺寸
                setMeasuredDimension(adjustedWidth, maxHeight)
                return
            } else {
                // 保持比例
                layoutParams.height = calculatedHeight
                setMeasuredDimension(parentWidth, calculatedHeight)
                return
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
