package app.base;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** An icon set into a text, in place of one character. */
public class IconSpan extends ImageSpan {

    public IconSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
