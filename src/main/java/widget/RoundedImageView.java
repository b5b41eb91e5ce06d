package widget;

import android.content.Context;
import android.util.AttributeSet;

/** An image view with rounded corners whose radius follows the card that holds it. */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the radius of all four corners, in pixels. */
    public void setRadus(float radius) {
        setCornerRadius(radius);
    }
}
