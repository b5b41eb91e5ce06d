package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class TopCropImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    init {
        initScaleType()
    }

    private fun initScaleType() {
        scaleType = ImageView.ScaleType.MATRIX
    }

    private fun updateImageMatrix(width: Int, height: Int) {
        // Lấy chiều rộng và chiều cao của ảnh gốc
        val drawableWidth = drawable.intrinsicWidth.toFloat()
        val drawableHeight = drawable.intrinsicHeight.toFloat()

        // Chiều rộng và chiều cao của ImageView
        val viewWidth = width.toFloat() // View width
        val viewHeight = height.toFloat() // View height

        // Tính toán tỷ lệ để bảo đảm ảnh phủ kín view
        val scale = maxOf(viewWidth / drawableWidth, viewHeight / drawableHeight)

        // Áp dụng ma trận cho ảnh
        val matrix: Matrix = imageMatrix
        matrix.setScale(scale, scale, 0f, 0f) // Scale ảnh từ góc trên bên trái
        matrix.postTranslate((viewWidth - drawableWidth * scale) / 2, 0f) // Căn giữa ảnh theo chiều ngang, giữ phần trên

        imageMatrix = matrix
    }

    override fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        if (drawable != null) {
            updateImageMatrix(right - left, bottom - top) // Cập nhật ma trận theo kích thước mới của View
        }
        return super.setFrame(left, top, right, bottom)
    }
}
