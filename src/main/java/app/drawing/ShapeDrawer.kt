package app.drawing

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Build
import app.shape.ParticleShape
import app.shape.ParticleShape.DrawableShape
import app.shape.ParticleShape.FillShape
import app.shape.ParticleShape.FractionShape
import app.shape.ParticleShape.OvalShape

fun ParticleShape.draw(canvas: Canvas, paint: Paint, size: Float) {
    // common shapes
    when (this) {
        FillShape -> canvas.drawRect(0f, 0f, size, size, paint)
        OvalShape -> {
            OvalShape.rect.set(0f, 0f, size, size)
            canvas.drawOval(OvalShape.rect, paint)
        }
        is FractionShape -> {
            val particleHeight = size * fraction()
            val top = (size - particleHeight) / 2
            canvas.drawRect(0f, top, size, top + particleHeight, paint)
        }
        else -> {}
    }

    // drawables
    if (this is DrawableShape) {
        if (isTinted()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable().colorFilter = BlendModeColorFilter(paint.color, BlendMode.SRC_IN)
            } else {
                drawable().setColorFilter(paint.color, PorterDuff.Mode.SRC_IN)
            }
        } else {
            drawable().alpha = paint.alpha
        }
        val heightRatio = ratio()
        val height = (size * heightRatio).toInt()
        val top = ((size - height) / 2).toInt()
        val bottom = top + height
        drawable().setBounds(0, top, size.toInt(), bottom)
        drawable().draw(canvas)
    }
}
