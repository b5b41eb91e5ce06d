/*
 * Same card as its parent but adds the gradient first and the image second, so the image draws
 * above the gradient.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;
import android.util.AttributeSet;

public class GlideIconView extends GlideCoverView {
    public GlideIconView(Context context, AttributeSet attrs) {
super(context, attrs);
}

@Override
protected void addChildViews(Context context) {
        addGradientView(context);
        addImageView(context);
        }
        }
