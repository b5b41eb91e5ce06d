/*
 * Draws an image span centred vertically on the text's midpoint instead of on the baseline.
 * getSize widens the line's font metrics so the drawable fits around that centre, and draw
 * translates the canvas by the same offset. Both read the drawable's bounds, so they must already
 * be set.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class WeakDrawableSpan extends ImageSpan {
    /**
     * The weak reference lets the drawable be collected; getCachedDrawable refetches it from
     * getDrawable when cleared.
     */
    private WeakReference<Drawable> cachedDrawable;

    public WeakDrawableSpan(Drawable drawable) {
        super(drawable, ALIGN_BASELINE);
    }

    private Drawable getCachedDrawable() {
        Drawable target = null;
        if (cachedDrawable != null) {
            target = cachedDrawable.get();
        }
        if (target == null) {
            target = getDrawable();
            cachedDrawable = new WeakReference<>(target);
        }
        return target;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                    float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getCachedDrawable();

        canvas.save();
        int transY = y;

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int bottomPos = fm.descent;
        int topPos = fm.ascent;
        // Midpoint of ascent and descent relative to the baseline; e.g. ascent -20 and descent 6
        // give -7, and a 30-pixel drawable shifts by 15, so its top sits at y - 22.
        int bottomLine = bottomPos - (bottomPos - topPos) / 2;

        int transDist = (d.getBounds().bottom - d.getBounds().top) / 2;

        transY = transY + bottomLine - transDist;

        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                      int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt paintFm = paint.getFontMetricsInt();

            int fontHeight = paintFm.descent - paintFm.ascent;
            int centerY = paintFm.ascent + fontHeight / 2;
            int drawableHeight = rect.bottom - rect.top;
            int halfHeight = drawableHeight / 2;

            fm.top = fm.ascent = centerY - halfHeight;
            fm.bottom = fm.descent = centerY + halfHeight;
        }

        // The reported width is bounds.right, which equals the drawable's width when left is 0.
        return rect.right;
    }
}
