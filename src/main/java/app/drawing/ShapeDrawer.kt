/*
 * Adds drawing to the confetti library's particle shapes, inside a size-by-size box at the canvas
 * origin. Square, circle and rectangle shapes are painted with the given paint. Drawable shapes
 * are either tinted with the paint's colour or given its alpha, then drawn centred vertically.
 */
package app.drawing

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Build
import nl.dionsegijn.konfetti.core.models.Shape as ParticleShape
import nl.dionsegijn.konfetti.core.models.Shape.DrawableShape
import nl.dionsegijn.konfetti.core.models.Shape.Square as FillShape
import nl.dionsegijn.konfetti.core.models.Shape.Rectangle as FractionShape
import nl.dionsegijn.konfetti.core.models.Shape.Circle as OvalShape

fun ParticleShape.draw(canvas: Canvas, paint: Paint, size: Float) {
    // common shapes
    when (this) {
        FillShape -> canvas.drawRect(0f, 0f, size, size, paint)
        OvalShape -> {
            // The rect belongs to the shared Circle object, so every draw call overwrites it.
            OvalShape.rect.set(0f, 0f, size, size)
            canvas.drawOval(OvalShape.rect, paint)
        }
        is FractionShape -> {
            // The band is centred vertically: size 10 with ratio 0.5 gives top 2.5 and bottom 7.5.
            val particleHeight = size * heightRatio
            val top = (size - particleHeight) / 2
            canvas.drawRect(0f, top, size, top + particleHeight, paint)
        }
        else -> {}
    }

    // drawables
    if (this is DrawableShape) {
        if (tint) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.colorFilter = BlendModeColorFilter(paint.color, BlendMode.SRC_IN)
            } else {
                drawable.setColorFilter(paint.color, PorterDuff.Mode.SRC_IN)
            }
        } else {
            drawable.alpha = paint.alpha
        }
        val heightRatio = this.heightRatio
        val height = (size * heightRatio).toInt()
        // The integer bounds truncate: size 10.9 with ratio 0.5 gives height 5, top 2, bottom 7
        // and right 10.
        val top = ((size - height) / 2).toInt()
        val bottom = top + height
        drawable.setBounds(0, top, size.toInt(), bottom)
        drawable.draw(canvas)
    }
}
